/*
 * Bridges a game running in the Unity player to Facebook and Twitter sharing, the device gallery
 * and an image picker, and reports each outcome as a message to the "Scene Manager" object.
 * Facebook sharing opens a read session, and inside that session's callback opens a second session
 * asking for publish_actions; only then does it post a photo through the Graph API or show a feed
 * dialog. Each new session replaces the active one, which hasPublishPermission reads. Twitter
 * sharing either starts a login activity or builds a twitter4j client from stored tokens and posts
 * on a background TwitterTask. Every send method finds UnityPlayer by reflection and does nothing
 * when that class is absent.
 */
package com.tordelor.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SocialUtilities
{
	/**
	 * Log tag for every log line in this class, including errors, which are logged whether or not
	 * DEBUG is set.
	 */
	private final static String TAG = "BranotorSocialLib";
    /**
     * Gates only the Log.d success, state and cancel traces; failures always go through Log.e.
     */
    private static final boolean DEBUG = true;	
	/**
	 * Must be assigned by the host activity before shareToFacebookLinkNamePictureCaption takes the
	 * native share dialog path, because that path calls it directly to track the pending dialog.
	 */
	public static UiLifecycleHelper uiHelper;

	/**
	 * Uploads the image file at path with message as its caption to the user's photos, reporting
	 * success or failure to Unity. It asynchronously opens a read session, then a publish session,
	 * and only then posts. It returns before any of this completes.
	 */
	public static void shareToFacebook(Activity act, String message, String path)
	{
		try
		{
			// The outer callback may run several times as the session moves through states, and
			// each call re-evaluates isOpened.
			openActiveSessionWithBasicInfo(act, new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state, Exception exception)
					{
						// Only these three states are forwarded to Unity; any other SessionState
						// sends no state message.
						switch(state)
						{
							case OPENING:
								sendUnityStateChangeOpening();
								break;
							case OPENED:
								sendUnityStateChangeOpened();
								break;
							case CLOSED:
								sendUnityStateChangeClosed();
								break;
						}
		
						// Publish permission is requested only after the read session opens, so
						// the two logins happen strictly in sequence.
						if (session.isOpened())
						{
							// request publishing permissions
							openActiveSessionWithPublishActions(act, new Session.StatusCallback()
								{
									@Override
									@SuppressWarnings({ "deprecation" })
									public void call(Session session, SessionState state, Exception exception)
									{
										// Here session is the publish session, which
										// openActiveSessionWithPublishActions has also made the
										// active one.
										if (session.isOpened())
										{
											// Reads the active session, so this checks the publish
											// session that was just opened.
											if (hasPublishPermission())
											{
												// Returns null when the file is missing or is not a
												// decodable image, which sends the fail message
												// below.
												Bitmap image = BitmapFactory.decodeFile(path);
												if (image != null)
												{
													// publish photo
													Bundle parameters = new Bundle(2);
													// The Bundle capacity of 2 matches the two entries
													// put here: the caption text and the bitmap, which
													// the request sends as the photo payload.
													parameters.putString("message", message);
													parameters.putParcelable("picture", image);
												
													// POSTs to the Graph path me/photos with the
													// session's token, and success is judged only by the
													// absence of a FacebookRequestError.
													Request request = new Request(session, "me/photos", parameters, HttpMethod.POST, new Request.Callback() {
														@Override
														public void onCompleted(Response response) {
															FacebookRequestError error = response.getError();
															if (error == null) {
																sendUnitySuccess();
															} else {
																sendUnityFail(error.getErrorMessage());
															}
														}
													});
													// Runs off the calling thread, and the callback
													// reports the result later.
													request.executeAsync();
												}
												else
												{
													// The failing path is appended so Unity can show
													// which file could not be read.
													sendUnityFail("Path cannot be decoded into bitmap: " + path);
												}
											}
											else
											{
												sendUnityFail("App does not have publish permissions");
											}
										}
										else
										{
											// A not-yet-open session with no exception, as during
											// OPENING, is still in progress, so nothing is
											// reported.
											if (exception != null)
												sendUnityFail("Session is not opened: " + exception.getMessage(), exception);
										}
									}
								});
						}
						else
						{
							// Same rule as the publish callback: only a state change that carries
							// an exception is reported as a failure.
							if (exception != null)
								sendUnityFail("Session is not opened: " + exception.getMessage(), exception);
						}
					}
				});
		}
		catch (Error e)
		{
			// Only Errors are caught; exceptions thrown synchronously by the session calls
			// propagate to the caller.
			sendUnityFail(e.getMessage(), e);
		}
	}

	/**
	 * Shares a link with name, picture URL and caption. It prefers the installed native share
	 * dialog, which needs no login here. Otherwise it goes through the same read-then-publish
	 * session sequence as shareToFacebook and shows a web feed dialog.
	 */
	public static void shareToFacebookLinkNamePictureCaption(final Activity act, final String link, final String name, final String picture, final String caption)
	{
		try
		{
    		// Use the native share dialog when available, otherwise the feed dialog
    		if (FacebookDialog.canPresentShareDialog(act.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
    		{
    			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(act)
    			    .setLink(link)
			    	.setName(name)
			    	.setPicture(picture)
			    	.setCaption(caption)
    			    .build();
    			// present() launches the dialog, and trackPendingDialogCall lets uiHelper match
    			// the returned activity result to this call.
    			uiHelper.trackPendingDialogCall(shareDialog.present());
		    }
		    else
		    {
				// Fallback when the native dialog cannot be presented.
				openActiveSessionWithBasicInfo(act, new Session.StatusCallback()
		    		{
		    			@Override
		    			public void call(Session session, SessionState state, Exception exception)
		    			{
		    				switch(state)
		    				{
		    					case OPENING:
		    						sendUnityStateChangeOpening();
		    						break;
		    					case OPENED:
		    						sendUnityStateChangeOpened();
		    						break;
		    					case CLOSED:
		    						sendUnityStateChangeClosed();
		    						break;
		    				}
		    			
		    				if (session.isOpened())
		    				{
		    					// request publishing permissions
		    					openActiveSessionWithPublishActions(act, new Session.StatusCallback()
		    						{
		    							@Override
		    							public void call(Session session, SessionState state, Exception exception)
		    							{
		    								if (session.isOpened())
		    								{
		    									if (hasPublishPermission())
		    									{
		    										 	// Unlike shareToFacebook, nothing is uploaded:
		    										 	// picture is passed as a URL string field of the
		    										 	// feed story.
		    										 	Bundle params = new Bundle();
					    						        params.putString("name", name);
					    						        params.putString("caption", caption);
					    						        params.putString("link", link);
					    						        params.putString("picture", picture);
		    											
					    						        WebDialog feedDialog =
					    						        	(new WebDialog.FeedDialogBuilder(act, Session.getActiveSession(), params))
					    							        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
					    					
					    						                @Override
					    						                public void onComplete(Bundle values, FacebookException error) {
					    						                    // When the story is posted, report success
					    						                    if (error == null) {
					    						                        // A missing post_id with no error means the dialog
					    						                        // closed without posting, which is reported as a
					    						                        // cancel rather than a failure.
					    						                        String postId = values.getString("post_id");
					    						                        if (postId != null) {
																	 		sendUnitySuccess();
					    						                        } else {
					    						                            // User clicked the Cancel button
					    														sendUnityCanceled();
					    						                        }
					    						                    } else if (error instanceof FacebookOperationCanceledException) {
					    						                        // User clicked the "x" button
					    														sendUnityCanceled();
					    						                    } else {
					    						                        // Generic, ex: network error
					    						                    	sendUnityFail(error.getMessage(), error);
					    						                    }
					    						                }
					    							        })
					    						        .build();
					    						    // The outcome reaches Unity only through the
					    						    // listener above.
					    						    feedDialog.show();
		    									}
		    									else
		    									{
		    										sendUnityFail("App does not have publish permissions");
		    									}
		    								}
		    								else
		    								{
		    									if (exception != null)
		    										sendUnityFail("Session is not opened: " + exception.getMessage(), exception);
		    								}
		    							}
		    						});
		    				}
		    				else
		    				{
		    					if (exception != null)
		    					{
		    						// In this method, a login that the user cancels on the read
		    						// session is reported as a cancel, not a failure.
		    						if (exception instanceof FacebookOperationCanceledException)
		    							sendUnityCanceled();
		    						else
		    							sendUnityFail("Session is not opened: " + exception.getMessage(), exception);
		    					}
		    				}
		    			}
		    		});
		    }
		}
		catch (Error e)
		{
			sendUnityFail(e.getMessage(), e);
		}			
	}

	/**
	 * True only when there is an active session and its granted permissions include
	 * publish_actions; a null active session yields false.
	 */
	public static boolean hasPublishPermission()
	{
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	/**
	 * Always builds a fresh Session and sets it active before opening, so any earlier active
	 * session is replaced rather than reused. The callback receives every state change of this new
	 * session.
	 */
	public static Session openActiveSessionWithBasicInfo(Activity activity, Session.StatusCallback callback)
	{
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setPermissions("basic_info");
			openRequest.setCallback(callback);
	
		// The session must be set active before openForRead so that code reading getActiveSession
		// during the callbacks sees this one.
		Session session = new Session.Builder(activity).build();
		Session.setActiveSession(session);
		session.openForRead(openRequest);
		return session;
	}

	/**
	 * Same as openActiveSessionWithBasicInfo, but opens for publishing with publish_actions, again
	 * replacing the active session.
	 */
	public static Session openActiveSessionWithPublishActions(Activity activity, Session.StatusCallback callback)
	{
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions("publish_actions");
		openRequest.setCallback(callback);

		Session session = new Session.Builder(activity).build();
		Session.setActiveSession(session);
		session.openForPublish(openRequest);
		return session;
	}

	/**
	 * Each sendUnity method below uses one shared reflection pattern; only the message name and
	 * argument differ.
	 */
	public static void sendUnityStateChangeOpening()
	{
		if (DEBUG) Log.d(TAG, "Facebook opening");
		try
		{
        	// Looked up by name at run time so the library works without a compile-time
        	// dependency; when the class is missing, the empty catch makes the call a no-op.
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	// Invoking with the Class object as receiver works because UnitySendMessage is static.
        	// The arguments are target object name, method name and string payload.
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookOpening", "");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnityStateChangeOpened()
	{
		if (DEBUG) Log.d(TAG, "Facebook opened");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookOpened", "");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnityStateChangeClosed()
	{
		if (DEBUG) Log.d(TAG, "Facebook closed");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookClosed", "");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnitySuccess()
	{
		if (DEBUG) Log.d(TAG, "Facebook success");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookSuccess", "success");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Convenience overload for failures with no throwable.
	 */
	public static void sendUnityFail(String msg)
	{
		sendUnityFail(msg, null);
	}

	/**
	 * Logs msg at error level and sends it unchanged as the payload of the fail message, so a null
	 * msg is passed through as null.
	 */
	public static void sendUnityFail(String msg, Throwable t)
	{
		Log.e(TAG, "Facebook fail: " + msg);
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookFail", msg);
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnityCanceled()
	{
		if (DEBUG) Log.d(TAG, "Facebook canceled");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialFacebookCanceled", "canceled");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
    
    /**
     * Shows message as a long Toast; posting through runOnUiThread makes it callable from any
     * thread.
     */
    public static void showSimpleAlert(String title, String message, final Activity act)
    {
    	act.runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		         Toast.makeText(act, message, Toast.LENGTH_LONG).show();
		     }
		});
    }
    
	/**
	 * Returns "success" or a human-readable error string instead of throwing, so the caller can
	 * forward the result as text.
	 */
	public static String saveImageToCameraRoll(Activity act, String path, String name, String desc)
	{
		String retval = "success";
        try 
        {
			// insertImage copies the file at path into the gallery and returns null when the media
			// store did not create an entry.
			if (MediaStore.Images.Media.insertImage(act.getContentResolver(),  path,  name,  desc)==null)
				retval = "Problem saving file to gallery: the media store did not store it";
		} catch (FileNotFoundException e) {
			retval = "Problem saving file to gallery: " + e.getMessage();
			Log.e(TAG, "Problem saving file to gallery", e);
		} catch (IOException e) {
			retval = "Problem saving file to gallery: " + e.getMessage();
			Log.e(TAG, "Problem saving file to gallery", e);
		}
		return retval;
	}

    /**
     * Opens the system image picker. The choice comes back to act's onActivityResult under the
     * SELECT_PHOTO request code, not to this method.
     */
    public static void chooseImageFromCameraRoll(Activity act)
    {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// For example, with REQUEST_BASE 5292353, SELECT_PHOTO's value is 5292353 + 1 + 0 =
		// 5292354.
		act.startActivityForResult(photoPickerIntent, SocialRequestCode.SELECT_PHOTO.getValue());
    }

	/**
	 * Sends the chosen image path to Unity as the payload.
	 */
	public static void sendImageChooseSuccess(String path)
	{
		if (DEBUG) Log.d(TAG, "ImageChoose success");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialImageChooseSuccess", path);
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendImageChooseCanceled()
	{
		if (DEBUG) Log.d(TAG, "ImageChoose canceled");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialImageChooseCanceled", "canceled");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

    /**
     * Posts message with the image at path, or starts login first. When not yet connected, this
     * call only launches TwitterLoginActivity under TWITTER_LOGIN_REQUEST_CODE and posts nothing,
     * so sharing has to be requested again after login.
     */
    public static void shareToTwitter(Activity act, String message, String path)
    {
    	final String twitterOauthKey = act.getString(R.string.twitter_oauth_key);
    	final String twitterOauthSecret = act.getString(R.string.twitter_oauth_secret);
		Log.d(TAG, "twitter oauth key: " + twitterOauthKey);
    	
        // Connection state is read through TwitterLoginActivity using the given context.
        if (!TwitterLoginActivity.isConnected(act))
        {
    		Intent twitterLoginIntent = new Intent(act, TwitterLoginActivity.class);
			twitterLoginIntent.putExtra("twitter_consumer_key", twitterOauthKey);
			twitterLoginIntent.putExtra("twitter_consumer_secret", twitterOauthSecret);
			act.startActivityForResult(twitterLoginIntent, SocialRequestCode.TWITTER_LOGIN_REQUEST_CODE.getValue());
        }
        else
        {
			// The application context is used for the token lookups, which outlive the activity.
			final Context c = act.getApplicationContext();
    		final TwitterPostResponse postResponse = new TwitterPostResponse() {
					
					@Override
					public void OnResult(Boolean success) {
						// Only success is forwarded from here; TwitterTask has already sent its
						// own fail message for a failed post.
						if (success)
							sendUnityTwitterSuccess();
						
					}
				};
    		
        	// Rechecks the connection with the application context before any key validation.
        	if (!TwitterLoginActivity.isConnected(c))
        	{
	    		sendUnityTwitterFail("twitter: not connected");
				postResponse.OnResult(false);
        	}
        	else if (twitterOauthKey == null || "CHANGEME".equals(twitterOauthKey))
			{
				// Reached when the key is null or still the literal placeholder "CHANGEME", so
				// nothing is posted.
				sendUnityTwitterFail("Must define resource string twitter_oauth_key");
			}
			else if (twitterOauthSecret == null || "CHANGEME".equals(twitterOauthSecret))
			{
				sendUnityTwitterFail("Must define resource string twitter_oauth_secret");
			}
			else 
			{
				// Combines the app's consumer key and secret with the user's access token and
				// secret stored at login; twitter4j needs all four to sign the status update.
				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
			    configurationBuilder.setOAuthConsumerKey(twitterOauthKey);
			    configurationBuilder.setOAuthConsumerSecret(twitterOauthSecret);
			    configurationBuilder.setOAuthAccessToken(TwitterLoginActivity.getAccessToken(c));
			    configurationBuilder.setOAuthAccessTokenSecret(TwitterLoginActivity.getAccessTokenSecret(c));
			    Configuration configuration = configurationBuilder.build();
			    Twitter twitter = new TwitterFactory(configuration).getInstance();
			    
			    // The argument order must match the casts in TwitterTask.doInBackground: activity,
			    // client, message, path, callback.
			    new TwitterTask().execute(act, twitter, message, path, postResponse);
			}				
        }
    }
	
	/**
	 * Sends the Twitter success message; it is reached only through the postResponse callback.
	 */
	public static void sendUnityTwitterSuccess()
	{
		if (DEBUG) Log.d(TAG, "Twitter success");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialTwitterSuccess", "success");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnityTwitterFail(String msg)
	{
		Log.e(TAG, "Twitter fail: " + msg);
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialTwitterFail", msg);
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Same as the one-argument form, but also logs ex with its stack trace.
	 */
	public static void sendUnityTwitterFail(String msg, Exception ex)
	{
		Log.e(TAG, "Twitter fail: " + msg, ex);
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialTwitterFail", msg);
		}
		catch (ClassNotFoundException e) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void sendUnityTwitterCanceled()
	{
		if (DEBUG) Log.d(TAG, "Twitter canceled");
		try
		{
        	Class<?> classType = Class.forName("com.unity3d.player.UnityPlayer");
        	Method method = classType.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
        	method.invoke(classType, "Scene Manager", "BranotorSocialTwitterCanceled", "canceled");
		}
		catch (ClassNotFoundException ex) {
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
    
    /**
     * Runs the blocking twitter4j upload on a background thread. The positional Object params are
     * cast back in a fixed order, so a mismatch fails with a ClassCastException.
     */
    static class TwitterTask extends AsyncTask<Object, Void, Void> {

    	@Override
    	protected Void doInBackground(Object... params)
    	{
    		// params[0] through params[4] follow the order used by the execute call in
    		// shareToTwitter.
    		final Activity act = (Activity)params[0];
    		final Twitter twitter = (Twitter)params[1];
    		String message = (String)params[2];
    		String path =  (String)params[3];
    		TwitterPostResponse postResponse =  (TwitterPostResponse)params[4];

    		// Assumed true, and set to false only when updateStatus throws a TwitterException.
    		boolean success = true;
    				
			try
			{
				StatusUpdate su = new StatusUpdate(message);
				su.setMedia(new File(path));
		        twitter.updateStatus(su);
			}
			catch (TwitterException e)
			{
				success = false;
				sendUnityTwitterFail(e.getMessage(), e);
			}			

			final boolean finalSuccess = success;
			// The failure message above is sent from the background thread, but the callback is
			// posted to the UI thread.
			act.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	postResponse.OnResult(finalSuccess);
			    }
			});    		    		
    		return null;
    	}
    }
    
    /**
     * Callback that receives the post outcome on the UI thread.
     */
    public static abstract class TwitterPostResponse
    {
    	public abstract void OnResult(Boolean success);    	
    }

    /**
     * Request codes for startActivityForResult, offset by REQUEST_BASE so they are distinct
     * values.
     */
    public enum SocialRequestCode {
        SELECT_PHOTO,
        TWITTER_LOGIN_REQUEST_CODE;
        
        /**
         * Maps ordinal 0 to REQUEST_BASE + 1, so with REQUEST_BASE 5292353,
         * TWITTER_LOGIN_REQUEST_CODE is 5292355.
         */
        public int getValue() {
        	return REQUEST_BASE + 1 + ordinal();
        }

        /**
         * The inverse of getValue: 5292355 - 1 - 5292353 = 1, which gives
         * TWITTER_LOGIN_REQUEST_CODE. Any code outside the two values throws
         * ArrayIndexOutOfBoundsException.
         */
        public static SocialRequestCode toEnum(int requestCode) {
        	return values()[requestCode - 1 - REQUEST_BASE];
        }
    }

    /**
     * Result codes start at 1, so they never equal Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public enum SocialResultCode {
        TWITTER_LOGIN_RESULT_CODE_SUCCESS,
        TWITTER_LOGIN_RESULT_CODE_FAILURE;

        /**
         * SUCCESS maps to 1 and FAILURE maps to 2.
         */
        public int getValue() {
        	return 1 + ordinal();
        }

        public static SocialResultCode toEnum(int resultCode) {
        	return values()[resultCode - 1];
        }
    }

    /**
     * Base offset shared by every SocialRequestCode value; changing it changes both getValue and
     * toEnum consistently.
     */
    private static final int REQUEST_BASE = 5292353;
}
