/*
 * Drives the plug-in's Facebook sharing end to end against a local GraphServer. Setup clears the
 * Facebook SDK's static session and broadcast state, points the SDK's domain at the server, runs
 * AsyncTasks inline and starts a fresh QCARPlayerNativeActivityExtension. signIn plays the
 * LoginActivity that the plug-in starts for result and returns its answer to the extension.
 * redirect answers a web dialog through its WebViewClient, and assertHeard searches the messages
 * recorded by UnityPlayer. The tests cover a photo post, a link shared through the feed dialog and
 * through the Facebook app's share dialog, and the failure and cancel messages the game receives.
 */
package com.tordelor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.internal.NativeProtocol;
import com.facebook.widget.FacebookDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.GraphServer;

// The stand-in's TLS is the JDK's, which can't start beside Robolectric's Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * One server serves the whole class; it is started in startGraph and stopped in stopGraph.
	 */
	private static GraphServer graph;
	/**
	 * Captured when the test instance is built, before setup changes it, so restoreDomain can put
	 * it back.
	 */
	private final String domain = Settings.getFacebookDomain();
	private QCARPlayerNativeActivityExtension act;

	@BeforeClass
	public static void startGraph() throws Exception {
		graph = new GraphServer();
	}

	@AfterClass
	public static void stopGraph() {
		graph.stop();
	}

	@Before
	public void startGame() {
		// The SDK keeps the active session, its context and the broadcast manager in static
		// fields, which would otherwise carry over from earlier tests.
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Points the SDK's requests at the server's port under a test domain.
		Settings.setFacebookDomain("fb.test:" + graph.port());
		// Runs every AsyncTask on the calling thread, so the SDK's requests complete within the
		// test's own calls.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// The message list is static, so it is cleared before each test's assertions read it.
		UnityPlayer.messages.clear();
		act = Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup().get();
	}

	@After
	public void restoreDomain() {
		Settings.setFacebookDomain(domain);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays Facebook's page in the latest web dialog: sends it to the redirect URL with this query. */
	private static void redirect(String query) {
		// The dialog keeps its WebView in a private field named webView, which is read by
		// reflection.
		WebView web = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
		// Calling the client directly with the redirect URL delivers the result as if the page
		// itself had redirected.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?" + query);
		idle();
	}

	/** Runs the LoginActivity that the plug-in started, and hands its answer to the extension. */
	private void signIn(String redirectQuery) {
		idle();
		// The plug-in must have started LoginActivity for result, and that request's intent is
		// reused to build it.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started.intent);
		// The calling package is set to the game's before setup runs the login's onCreate.
		shadowOf(controller.get()).setCallingPackage(act.getPackageName());
		LoginActivity login = controller.setup().get();
		idle();
		redirect(redirectQuery);
		// The login's result code and intent go back to the extension as if the system had
		// delivered them.
		shadowOf(act).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
	}

	private static String granted(String scope) {
		// Builds a grant for one scope with a one-hour token named after it; for example,
		// "basic_info" gives
		// access_token=token-basic_info&expires_in=3600&granted_scopes=basic_info.
		return "access_token=token-" + scope + "&expires_in=3600&granted_scopes=" + scope;
	}

	private static void assertHeard(String start) {
		// Passes on the first message that starts with "Scene Manager " plus the expected start,
		// so trailing detail such as an error message need not match.
		for (String message : UnityPlayer.messages)
			if (message.startsWith("Scene Manager " + start)) return;
		throw new AssertionError(start + " not in " + UnityPlayer.messages);
	}

	private void shareLink() {
		SocialUtilities.shareToFacebookLinkNamePictureCaption(act, "https://example.com/game", "Game", "https://example.com/p.png", "Play");
	}

	@Test
	public void shareToFacebookPostsThePhoto() throws Exception {
		// A share takes two sign-ins, first for basic_info and then for publish_actions.
		SocialUtilities.shareToFacebook(act, "Look at my score", GalleryTest.png().getPath());
		signIn(granted("basic_info"));
		signIn(granted("publish_actions"));
		// The server records each posted message and picture size, and the last entries belong to
		// this share.
		assertEquals("Look at my score", graph.messages.get(graph.messages.size() - 1));
		assertTrue(graph.pictureSizes.get(graph.pictureSizes.size() - 1) > 0);
		assertHeard("BranotorSocialFacebookOpened");
		assertHeard("BranotorSocialFacebookSuccess success");
	}

	@Test
	public void linkGoesThroughTheFeedDialogWithoutTheApp() {
		// The dialog's answer with a post id, then without one
		String[][] cases = { { "post_id=1_2", "BranotorSocialFacebookSuccess success" }, { "", "BranotorSocialFacebookCanceled canceled" } };
		// Each case repeats the whole flow, both sign-ins included, from cleared messages.
		for (String[] answer : cases) {
			UnityPlayer.messages.clear();
			shareLink();
			signIn(granted("basic_info"));
			signIn(granted("publish_actions"));
			// After the two sign-ins the latest dialog is the feed dialog, and its redirect
			// carries the case's answer.
			redirect(answer[0]);
			assertHeard(answer[1]);
		}
	}

	@Test
	public void linkGoesThroughTheFacebookAppsShareDialog() {
		// The Facebook app on an emulator: the SDK takes a generic build of a debuggable app in
		// place of the app's signature.
		ShadowBuild.setBrand("generic");
		act.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// The app's platform provider answers with two protocol version rows for the SDK to choose
		// from.
		ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.PlatformProvider", new RowsProvider("version", 20141218, 20130618));
		ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformActivity");
		IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering PlatformActivity with the platform action lets the SDK resolve the app's
		// native dialog.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(platform);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(platform, filter);

		// "post" completes the share and "cancel" abandons it, and each maps to a different game
		// message.
		for (String gesture : new String[] { "post", "cancel" }) {
			shareLink();
			ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
			assertEquals("com.facebook.katana", started.intent.getPackage());
			Bundle results = new Bundle();
			results.putBoolean(FacebookDialog.RESULT_ARGS_DIALOG_COMPLETE_KEY, true);
			results.putString(FacebookDialog.RESULT_ARGS_DIALOG_COMPLETION_GESTURE_KEY, gesture);
			// The answer echoes the request's protocol version and bridge args, so the SDK can
			// pair it with its pending dialog call.
			Intent answer = new Intent()
				.putExtra(NativeProtocol.EXTRA_PROTOCOL_VERSION, started.intent.getIntExtra(NativeProtocol.EXTRA_PROTOCOL_VERSION, 0))
				.putExtra(NativeProtocol.EXTRA_PROTOCOL_BRIDGE_ARGS, started.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_BRIDGE_ARGS))
				.putExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_RESULTS, results);
			shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, answer);
		}
		// Reading by index works because setup cleared the messages and each gesture adds one.
		assertEquals("Scene Manager BranotorSocialFacebookSuccess success", UnityPlayer.messages.get(0));
		assertEquals("Scene Manager BranotorSocialFacebookCanceled canceled", UnityPlayer.messages.get(1));
	}

	@Test
	public void failuresReachTheGame() {
		// The sign-in answers through the extension's onActivityResult with the SDK's own request
		// code, which the plug-in's switch must leave alone.
		SocialUtilities.shareToFacebook(act, "Look at my score", "/nowhere.png");
		signIn(granted("basic_info"));
		signIn(granted("publish_actions"));
		// The missing image is only found after both sign-ins, and its error text reaches the
		// game.
		assertHeard("BranotorSocialFacebookFail Path cannot be decoded into bitmap: /nowhere.png");

		UnityPlayer.messages.clear();
		SocialUtilities.shareToFacebook(act, "Look at my score", "/nowhere.png");
		// Denying the first sign-in leaves the session closed, so the photo share fails.
		signIn("error=access_denied&error_description=Permissions+error");
		assertHeard("BranotorSocialFacebookFail Session is not opened: ");

		UnityPlayer.messages.clear();
		shareLink();
		signIn("error=access_denied&error_description=Permissions+error");
		// The same denial during a link share is reported as canceled rather than failed.
		assertHeard("BranotorSocialFacebookCanceled canceled");
	}
}
