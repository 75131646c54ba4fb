package com.tordelor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Creating the activity must leave SocialUtilities.uiHelper set and a Facebook session active.
	 */
	@Test
	public void activityStartsWithFacebookHelper() {
		Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup();
		assertNotNull(SocialUtilities.uiHelper);
		assertNotNull(Session.getActiveSession());
	}

	@Test
	public void shareToTwitterStartsSignInWithTheKeys() {
		QCARPlayerNativeActivityExtension act = Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup().get();
		// A missing image path doesn't stop sign-in from starting.
		SocialUtilities.shareToTwitter(act, "hello", "/nowhere.png");
		ShadowActivity.IntentForResult started = Shadows.shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TwitterLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Pins the exact request code used for Twitter sign-in.
		assertEquals(5292355, started.requestCode);
		// These are the extra names TwitterLoginActivity reads in onCreate.
		assertEquals("standin-game-consumer-key", started.intent.getStringExtra("twitter_consumer_key"));
		assertEquals("standin-game-consumer-secret", started.intent.getStringExtra("twitter_consumer_secret"));
	}
}
