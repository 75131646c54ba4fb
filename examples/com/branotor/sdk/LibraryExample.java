/*
 * Builds an activity holding a BitmapCarousel above a ListView fed by a CategoryListAdapter, then
 * prints what each piece shows. It prints each carousel page's tag and scale, each list row's
 * text, the chooser intent that ShareHelper.shareImage starts, and SDKInfo's version and one
 * feature flag. The views are attached with setContentView and the main looper is idled before
 * anything is read, so pending layout and posted work have run first.
 */
package com.branotor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * The library's start: a plain activity that shows each piece and prints what it shows or starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	@Test
	public void run() {
		// setup() drives the activity through create, start and resume, so it can host the views
		// built below.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(act);
		screen.setOrientation(LinearLayout.VERTICAL);

		BitmapCarousel carousel = new BitmapCarousel(act);
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		// The list order sets the page order, and the same red Bitmap object appears at positions
		// 0 and 2.
		carousel.setImages(Arrays.asList(red, blue, red));
		screen.addView(carousel, new LinearLayout.LayoutParams(400, 200));

		CategoryListAdapter adapter = new CategoryListAdapter(act);
		// One listener fills both header and item rows of simple_list_item_1, whose root view is a
		// TextView, so it casts the view directly; a null data value prints as "(header)".
		CategoryListAdapter.PopulateListener text = new CategoryListAdapter.PopulateListener() {
			public void setFields(View view, Object data, CategoryListAdapter adapter) {
				((TextView)view).setText(data == null ? "(header)" : data.toString());
			}
		};
		for (String tag : new String[] { "Fruit", "Stones" }) {
			CategoryListAdapter.Category category = new CategoryListAdapter.Category(tag);
			category.setHeaderLayout(android.R.layout.simple_list_item_1);
			category.setItemLayout(android.R.layout.simple_list_item_1);
			category.setHeaderPopulate(text);
			category.setPopulate(text);
			// Fruit gets two items and Stones one, so the adapter's rows are Fruit's header,
			// apple, pear, Stones' header and flint, five in all.
			category.setData(tag.equals("Fruit") ? Arrays.asList("apple", "pear") : Arrays.asList("flint"));
			adapter.addCategory(category);
		}
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		screen.addView(list, new LinearLayout.LayoutParams(400, 600));
		act.setContentView(screen);
		// Idling runs the pending layout pass and posted work, so the carousel's children exist
		// when they are read below.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		for (int i = 0; i < carousel.getChildCount(); i++) {
			View item = carousel.getChildAt(i);
			// Each page is tagged with its image index, and its ROOT view carries the scale the
			// carousel applies to that page.
			System.out.println("carousel item " + item.getTag() + " at scale " + item.findViewById(BitmapCarouselAdapter.ROOT).getScaleX());
		}
		// A null convertView makes getView inflate a fresh row on each call.
		for (int i = 0; i < adapter.getCount(); i++)
			System.out.println("list row " + i + ": " + ((TextView)adapter.getView(i, null, list)).getText());

		ShareHelper.shareImage(act, "Look at this", "/sdcard/picture.png");
		// shareImage starts a chooser, and the send intent with the text and image sits in its
		// EXTRA_INTENT extra.
		Intent chooser = Shadows.shadowOf(act).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("shareImage started: " + chooser + " with " + shared + " " + shared.getExtras());
		System.out.println("SDKInfo version " + SDKInfo.version + ", BitmapCarousel enabled: " + SDKInfo.featureEnabled("BitmapCarousel"));
	}
}
