/*
 * Tests the plug-in's gallery features on a fresh QCARPlayerNativeActivityExtension with cleared
 * UnityPlayer messages. choose starts the camera-roll picker through SocialUtilities and feeds the
 * extension a picker result, which should reach the game as a success path or a cancel message.
 * Other tests save a PNG from png() into the media store and check that showSimpleAlert, called
 * from a background thread, ends as a toast once the main looper runs.
 */
package com.tordelor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private QCARPlayerNativeActivityExtension act;
	private File image;

	@Before
	public void startGame() throws Exception {
		UnityPlayer.messages.clear();
		act = Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup().get();
		// Each test gets its own temporary PNG.
		image = png();
	}

	/** A real PNG file, as a game would save a screenshot. */
	static File png() throws Exception {
		// createTempFile makes a uniquely named file, so repeated calls don't collide, including
		// the calls from FacebookTest.
		File image = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8 by 8 bitmap compressed as PNG at quality 100 makes a decodable image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return image;
	}

	/** Starts the picker as the game does, and hands the extension the picker's answer. */
	private void choose(int resultCode, Uri picked) {
		SocialUtilities.chooseImageFromCameraRoll(act);
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		// Pins the exact request code the plug-in uses for the picker.
		assertEquals(5292354, started.requestCode);
		// The picked URI travels as the result intent's data and is null when canceled.
		shadowOf(act).receiveResult(started.intent, resultCode, new Intent().setData(picked));
	}

	@Test
	public void chosenImagePathReachesTheGame() {
		// A file URI is answered with its own path.
		choose(Activity.RESULT_OK, Uri.fromFile(image));
		assertEquals("Scene Manager BranotorSocialImageChooseSuccess " + image.getPath(), UnityPlayer.messages.get(0));

		// The gallery's media store knows the file behind a content URI.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new RowsProvider(MediaStore.Images.Media.DATA, "/sdcard/DCIM/picked.png"));
		// The provider answers any query with its single path row, so this content URI resolves to
		// that path.
		choose(Activity.RESULT_OK, Uri.parse("content://media/external/images/media/7"));
		assertEquals("Scene Manager BranotorSocialImageChooseSuccess /sdcard/DCIM/picked.png", UnityPlayer.messages.get(1));

		// A canceled result reaches the game as a cancel message even with no data.
		choose(Activity.RESULT_CANCELED, null);
		assertEquals("Scene Manager BranotorSocialImageChooseCanceled canceled", UnityPlayer.messages.get(2));
	}

	@Test
	public void saveImageToCameraRollAddsItToTheMediaStore() {
		// The method reports its outcome as a returned string, "success" or an error text with a
		// fixed prefix, rather than by throwing.
		assertEquals("success", SocialUtilities.saveImageToCameraRoll(act, image.getPath(), "High score", "My best"));
		// The first insert is the save, made into external images with the title as the display
		// name.
		ShadowContentResolver.InsertStatement insert = shadowOf(act.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("High score", insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

		assertTrue(SocialUtilities.saveImageToCameraRoll(act, "/nowhere.png", "n", "d").startsWith("Problem saving file to gallery: "));
	}

	@Test
	public void showSimpleAlertToastsFromAnyThread() throws Exception {
		// Called off the UI thread as the game would call it; the toast appears only after the
		// main looper is idled.
		Thread game = new Thread(() -> SocialUtilities.showSimpleAlert("Title", "Well done", act));
		game.start();
		// join makes sure the call has returned before the looper is idled.
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
	}
}
