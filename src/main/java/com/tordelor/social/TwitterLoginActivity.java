/*
 * Signs a user in to Twitter by OAuth. onCreate builds a twitter4j client from the consumer key
 * and secret extras and starts RequestTokenTask, which fetches a request token off the UI thread
 * and loads its authorisation page in the WebView. When the page redirects to CALLBACK_URL, the
 * client intercepts it. With no oauth_verifier it fails; otherwise AccessTokenTask trades the
 * verifier for an access token, stores the token and secret in shared preferences and finishes
 * with the success result code. The requestToken field is written by the first task and read by
 * the second, so the tasks must run in that order.
 */
package com.tordelor.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in by OAuth in a WebView. Started for result with the extras twitter_consumer_key
 * and twitter_consumer_secret; keeps the access token and its secret for SocialUtilities.
 */
public class TwitterLoginActivity extends Activity
{
	/**
	 * The stored tokens are written by AccessTokenTask and read by the static getters under this
	 * file name and these keys, so renaming any of them makes tokens already saved unreadable.
	 */
	private static final String PREFERENCES = "BranotorSocialTwitter";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";
	/**
	 * The same string is sent as the OAuth callback and matched by prefix in the WebView client,
	 * so both uses must agree.
	 */
	private static final String CALLBACK_URL = "branotor-social://twitter-login";

	/**
	 * Configured once in onCreate and shared by both tasks.
	 */
	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);

		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(getIntent().getStringExtra("twitter_consumer_key"));
		configurationBuilder.setOAuthConsumerSecret(getIntent().getStringExtra("twitter_consumer_secret"));
		twitter = new TwitterFactory(configurationBuilder.build()).getInstance();

		webView = findViewById(R.id.twitter_login_web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL returns false, so the WebView loads Twitter's own pages itself.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				// A missing oauth_verifier is reported as a denial.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null)
					fail("Twitter sign-in was denied", null);
				else
					new AccessTokenTask().execute(verifier);
				// Returning true keeps the WebView from trying to load the custom-scheme callback.
				return true;
			}
		});
		new RequestTokenTask().execute();
	}

	/**
	 * Reports the failure to the game through SocialUtilities, sets the failure result code for
	 * the caller and closes the activity; e is null in the denial case.
	 */
	private void fail(String msg, Exception e)
	{
		SocialUtilities.sendUnityTwitterFail(msg, e);
		setResult(SocialUtilities.SocialResultCode.TWITTER_LOGIN_RESULT_CODE_FAILURE.getValue());
		finish();
	}

	/**
	 * Asks for a request token off the UI thread, then shows Twitter's authorisation page.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, Exception> {
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// This network call runs in doInBackground, and the CALLBACK_URL passed here is
				// where Twitter redirects after sign-in.
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				return null;
			} catch (TwitterException e) {
				// The exception is returned rather than thrown, so onPostExecute can report it on
				// the UI thread.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error != null)
				fail(error.getMessage(), error);
			else
				webView.loadUrl(requestToken.getAuthorizationURL());
		}
	}

	/**
	 * Trades the verifier for the access token off the UI thread, and keeps it.
	 */
	private class AccessTokenTask extends AsyncTask<String, Void, Exception> {
		@Override
		protected Exception doInBackground(String... verifier) {
			try {
				// verifier[0] is the single value passed to execute, and requestToken was set
				// earlier by RequestTokenTask.
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
				// commit writes synchronously on this background thread, so the tokens are stored
				// before onPostExecute sets the success result.
				getPreferences(TwitterLoginActivity.this).edit()
					.putString(ACCESS_TOKEN, accessToken.getToken())
					.putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
					.commit();
				return null;
			} catch (TwitterException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error != null) {
				fail(error.getMessage(), error);
			} else {
				setResult(SocialUtilities.SocialResultCode.TWITTER_LOGIN_RESULT_CODE_SUCCESS.getValue());
				finish();
			}
		}
	}

	private static SharedPreferences getPreferences(Context c)
	{
		// Going through the application context means every caller, whatever Context it passes,
		// reads the same preference file.
		return c.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isConnected(Context c)
	{
		// Counts as connected only when both the token and its secret are stored.
		return getAccessToken(c) != null && getAccessTokenSecret(c) != null;
	}

	public static String getAccessToken(Context c)
	{
		return getPreferences(c).getString(ACCESS_TOKEN, null);
	}

	public static String getAccessTokenSecret(Context c)
	{
		return getPreferences(c).getString(ACCESS_TOKEN_SECRET, null);
	}
}
