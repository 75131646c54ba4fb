/*
 * Drives the plug-in's Twitter sign-in and photo post end to end against a local TwitterServer,
 * with Robolectric standing in for the device and the browser. The server is started once for the
 * class and its URLs are handed to twitter4j through system properties, while each test builds a
 * fresh activity. The sign-in helpers follow the OAuth round trip: the share call starts
 * TwitterLoginActivity, the page loaded into its WebView is fetched by hand, and the redirect it
 * returns is fed back to the WebViewClient. Outcomes are checked through the server's recorded
 * posts and the messages the stub UnityPlayer collects.
 */
package com.tordelor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * Shared by every test, so statuses and mediaSizes keep growing across tests and the
	 * assertions read only their last entries.
	 */
	private static TwitterServer twitter;
	private QCARPlayerNativeActivityExtension act;
	private Intent started;
	private File image;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitter = new TwitterServer();
		twitter.pointTwitter4jHere();
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
	}

	@Before
	public void startGame() throws Exception {
		// Makes each AsyncTask run inline on the calling thread, so only the results posted to the
		// main looper need the idle() calls below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The message list is static, so without clearing it contains() could match a message left
		// by an earlier test.
		UnityPlayer.messages.clear();
		act = Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup().get();
		image = GalleryTest.png();
	}

	/** The game asks to share while not connected: the sign-in starts and asks for a request token. */
	private TwitterLoginActivity startSignIn() {
		SocialUtilities.shareToTwitter(act, "not posted", "/nowhere.png");
		// Kept so that failuresReachTheGame can hand the login's result back to the extension with
		// the same intent.
		started = shadowOf(act).getNextStartedActivityForResult().intent;
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, started).setup().get();
		// Runs the posted work so the request-token result is handled and the WebView has an
		// authorize URL to load.
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** Plays the browser: opens the page that the WebView was given, and returns where it redirects. */
	private static String openTwitterPage(TwitterLoginActivity login) throws Exception {
		WebView web = login.findViewById(R.id.twitter_login_web_view);
		HttpURLConnection page = (HttpURLConnection)new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// The Location header is wanted, not the callback page it points to, so the redirect must
		// not be followed.
		page.setInstanceFollowRedirects(false);
		// TwitterServer.authorize answers a known request token with a 302 whose Location is the
		// callback plus oauth_token and oauth_verifier.
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static void browseTo(TwitterLoginActivity login, String url) {
		WebView web = login.findViewById(R.id.twitter_login_web_view);
		// Robolectric's WebView does not navigate, so the client is called directly, as a real
		// browser would when the page redirects.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signIn() throws Exception {
		TwitterLoginActivity login = startSignIn();
		browseTo(login, openTwitterPage(login));
		assertEquals(SocialUtilities.SocialResultCode.TWITTER_LOGIN_RESULT_CODE_SUCCESS.getValue(), shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInKeepsTheAccessToken() throws Exception {
		signIn();
		assertTrue(TwitterLoginActivity.isConnected(act));
	}

	@Test
	public void connectedShareToTwitterPostsMessageAndImage() throws Exception {
		signIn();
		SocialUtilities.shareToTwitter(act, "New high score: 42 \"ok\"", image.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New high score: 42 \"ok\"", twitter.statuses.get(twitter.statuses.size() - 1));
		// The server counts the media part in ISO-8859-1 characters, one per byte, so this is the
		// file's byte length: a 2000-byte PNG must give 2000.
		assertEquals(image.length(), (long)twitter.mediaSizes.get(twitter.mediaSizes.size() - 1));
		assertTrue(UnityPlayer.messages.contains("Scene Manager BranotorSocialTwitterSuccess success"));
	}

	@Test
	public void failuresReachTheGame() throws Exception {
		// The user denies at Twitter's page: Twitter sends the browser to the callback with "denied".
		TwitterLoginActivity login = startSignIn();
		Uri approved = Uri.parse(openTwitterPage(login));
		// Turns a callback such as cb?oauth_token=T&oauth_verifier=V into cb?denied=T.
		browseTo(login, approved.buildUpon().clearQuery().appendQueryParameter("denied", approved.getQueryParameter("oauth_token")).toString());
		assertEquals(SocialUtilities.SocialResultCode.TWITTER_LOGIN_RESULT_CODE_FAILURE.getValue(), shadowOf(login).getResultCode());
		assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).startsWith("Scene Manager BranotorSocialTwitterFail"));

		// Backing out of the sign-in reaches the game through the extension.
		login = startSignIn();
		login.onBackPressed();
		// Robolectric does not deliver the result by itself, so it is passed to the extension's
		// onActivityResult here.
		shadowOf(act).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertTrue(UnityPlayer.messages.contains("Scene Manager BranotorSocialTwitterCanceled canceled"));

		// A post with a token that the server never issued is refused.
		act.getSharedPreferences("BranotorSocialTwitter", 0).edit()
			.putString("access_token", "1-forged").putString("access_token_secret", "forged").commit();
		// The forged token was never added to the server's accessTokens, so updateWithMedia
		// answers 401 before reading the body.
		SocialUtilities.shareToTwitter(act, "refused", image.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertTrue(last, last.startsWith("Scene Manager BranotorSocialTwitterFail") && last.contains("Invalid or expired token"));
	}
}
