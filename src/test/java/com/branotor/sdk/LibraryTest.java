/*
 * Robolectric tests for the library's pieces, each run on a fresh activity from start(). They
 * cover BitmapCarousel's page scaling, click and focus callbacks and image replacement. They cover
 * CategoryListAdapter's flattening of categories into header, item and placeholder rows, with
 * their enabled states and view reuse. They also cover ShareHelper's chooser and per-app intents
 * with its missing-app dialogs, and SDKInfo's feature lookup. The item and scale helpers find a
 * carousel page by the Integer tag holding its image index.
 */
package com.branotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Activity act;

	@Before
	public void start() {
		// A new activity per test keeps started intents from one test out of the next.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Matching by tag rather than by child index keeps the result independent of the order in
	 * which the carousel adds its pages; the helper fails the test when no page carries the tag.
	 */
	private static View item(BitmapCarousel carousel, int image) {
		for (int i = 0; i < carousel.getChildCount(); i++)
			if (Integer.valueOf(image).equals(carousel.getChildAt(i).getTag())) return carousel.getChildAt(i);
		throw new AssertionError("no item for image " + image);
	}

	private static float scale(BitmapCarousel carousel, int image) {
		// Only scaleX is read as the page's scale.
		return item(carousel, image).findViewById(BitmapCarouselAdapter.ROOT).getScaleX();
	}

	@Test
	public void bitmapCarouselScalesTheFocusedImage() {
		BitmapCarousel carousel = new BitmapCarousel(act);
		List<Bitmap> images = new ArrayList<Bitmap>();
		// Widths 10, 11 and 12 give three separate bitmaps.
		for (int i = 0; i < 3; i++) images.add(Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
		carousel.setImages(images);
		final List<String> heard = new ArrayList<String>();
		carousel.setItemOnClickListener(new BitmapCarouselAdapter.CarouselClickListener() {
			public void onClick(int position) { heard.add("click " + position); }
		});
		carousel.setFocusListener(new BitmapCarouselAdapter.CarouselFocusListener() {
			public void onFocus(int position) { heard.add("focus " + position); }
		});
		act.setContentView(carousel);
		// Idling lets the attached carousel lay out its pages before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		ImageView first = item(carousel, 0).findViewById(BitmapCarouselAdapter.CONTENT);
		assertSame(images.get(0), ((BitmapDrawable)first.getDrawable()).getBitmap());
		// At rest the focused page is at full scale and its neighbour at half; these are the
		// scales in use before setScales is called.
		assertEquals(1.0f, scale(carousel, 0), 0.001f);
		assertEquals(0.5f, scale(carousel, 1), 0.001f);

		// Dragging 40% of the way to the next image: 0.9 - 0.6 * 0.4 and 0.3 + 0.6 * 0.4.
		carousel.setScales(0.9f, 0.3f);
		// A fake drag moves the pager by pixels without touch events, and a negative offset moves
		// toward the next page.
		carousel.beginFakeDrag();
		carousel.fakeDragBy(-0.4f * carousel.getWidth());
		// The 0.01 tolerance allows for rounding when the width fraction becomes a pixel offset.
		assertEquals(0.66f, scale(carousel, 0), 0.01f);
		assertEquals(0.54f, scale(carousel, 1), 0.01f);
		carousel.endFakeDrag();

		// Jumping to page 1 without smooth scrolling fires the focus listener for position 1.
		carousel.setCurrentItem(1, false);
		// Clicking page 2's CONTENT view reports position 2 even though page 1 has focus.
		item(carousel, 2).findViewById(BitmapCarouselAdapter.CONTENT).performClick();
		// Only the last two events are compared, so events heard during setup don't affect the
		// check.
		assertEquals(Arrays.asList("focus 1", "click 2"), heard.subList(heard.size() - 2, heard.size()));

		// New images replace the pages already built, and the pages past the new count go.
		List<Bitmap> fewer = Arrays.asList(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888));
		carousel.setImages(fewer);
		shadowOf(Looper.getMainLooper()).idle();
		// Two images leave exactly two pages.
		assertEquals(2, carousel.getChildCount());
		ImageView replaced = item(carousel, 0).findViewById(BitmapCarouselAdapter.CONTENT);
		assertSame(fewer.get(0), ((BitmapDrawable)replaced.getDrawable()).getBitmap());
	}

	@Test
	public void categoryListAdapterFlattensCategories() {
		// Rows run in category order: each category gives a header, then its items, or a
		// placeholder when it has no items and placeholders are enabled.
		CategoryListAdapter adapter = new CategoryListAdapter(act);
		// Both layouts have a text1 view, so it is found by id; a null data value, which the
		// placeholder receives, shows "row".
		CategoryListAdapter.PopulateListener text = new CategoryListAdapter.PopulateListener() {
			public void setFields(View view, Object data, CategoryListAdapter adapter) {
				((TextView)view.findViewById(android.R.id.text1)).setText(data == null ? "row" : data.toString());
			}
		};
		for (String tag : new String[] { "fruit", "stones" }) {
			CategoryListAdapter.Category category = new CategoryListAdapter.Category(tag);
			category.setHeaderLayout(android.R.layout.simple_list_item_1);
			category.setPlaceHolderLayout(android.R.layout.simple_list_item_2);
			category.setItemLayout(android.R.layout.simple_list_item_1);
			category.setPopulate(text);
			category.setPlaceHolderPopulate(text);
			category.setPlaceHolderEnabled(true);
			adapter.addCategory(category);
		}
		// The index picks the category and the boolean sets whether its item rows are enabled, as
		// the later call with false shows.
		adapter.setData(0, Arrays.asList("apple", "pear"), true);

		// fruit: header, apple, pear; stones (empty): header, placeholder
		assertEquals(5, adapter.getCount());
		CategoryListAdapter.RowType[] types = { CategoryListAdapter.RowType.HEADER, CategoryListAdapter.RowType.ITEM,
				CategoryListAdapter.RowType.ITEM, CategoryListAdapter.RowType.HEADER, CategoryListAdapter.RowType.PLACEHOLDER };
		for (int i = 0; i < types.length; i++) assertEquals(types[i], adapter.getPositionInfo(i).type);
		// Position 2 is the second fruit row, so getItem returns that item's data.
		assertEquals("pear", adapter.getItem(2));
		// Headers are disabled, items follow setData's flag, and the placeholder is enabled.
		assertEquals(Arrays.asList(false, true, true, false, true), Arrays.asList(adapter.isEnabled(0), adapter.isEnabled(1),
				adapter.isEnabled(2), adapter.isEnabled(3), adapter.isEnabled(4)));

		ListView parent = new ListView(act);
		View apple = adapter.getView(1, null, parent);
		assertEquals("apple", ((TextView)apple).getText().toString());
		// A convertView of the same row type is reused and repopulated.
		assertSame(apple, adapter.getView(2, apple, parent));
		assertEquals("pear", ((TextView)apple).getText().toString());
		// An item view is not reused for the placeholder, whose layout differs, so a new view is
		// inflated.
		View placeHolder = adapter.getView(4, apple, parent);
		assertNotSame(apple, placeHolder);
		assertEquals("row", ((TextView)placeHolder.findViewById(android.R.id.text1)).getText().toString());

		// Giving the empty category data replaces its placeholder with an item row, which the
		// false flag leaves disabled.
		adapter.setData(1, Arrays.asList("flint"), false);
		assertEquals(CategoryListAdapter.RowType.ITEM, adapter.getPositionInfo(4).type);
		assertFalse(adapter.isEnabled(4));
	}

	@Test
	public void shareImageSendsTextAndImageToTheChooser() {
		ShareHelper.shareImage(act, "Look", "/sdcard/picture.png");
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
		// The plain path arrives as a file URI in EXTRA_STREAM.
		assertEquals(Uri.parse("file:///sdcard/picture.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareToAppsSendsToTheInstalledAppOrSaysItIsMissing() {
		// With neither app installed, each call shows an alert instead of starting anything.
		ShareHelper.shareToTwitter(act, "Look", "/sdcard/picture.png");
		assertEquals("Twitter is not currently installed on this device.  Please install the app to share.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShareHelper.shareToFacebook(act, "/sdcard/picture.png");
		assertEquals("Facebook is not currently installed on this device.  Please install the app to share.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither call above started an activity.
		assertEquals(null, shadowOf(act).getNextStartedActivity());

		for (String app : new String[] { "com.twitter.android", "com.facebook.katana" }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = app;
			// Registering the package names with the package manager's shadow is enough for
			// ShareHelper to treat each app as installed.
			shadowOf(act.getPackageManager()).installPackage(installed);
		}
		ShareHelper.shareToTwitter(act, "Look", "/sdcard/picture.png");
		Intent twitter = shadowOf(act).getNextStartedActivity();
		// The intent is pinned to the app's package, so it is started directly rather than through
		// a chooser.
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals("Look", twitter.getStringExtra(Intent.EXTRA_TEXT));
		ShareHelper.shareToFacebook(act, "/sdcard/picture.png");
		Intent facebook = shadowOf(act).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		// The Facebook share carries only the image, as a file URI, with no text argument.
		assertEquals(Uri.parse("file:///sdcard/picture.png"), facebook.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sdkInfoListsItsFeatures() {
		assertTrue(SDKInfo.featureEnabled("BitmapCarousel") && SDKInfo.featureEnabled("CategoryListAdapter") && SDKInfo.featureEnabled("ShareHelper"));
		// An unknown name such as Chat reports false.
		assertFalse(SDKInfo.featureEnabled("Chat"));
	}
}
