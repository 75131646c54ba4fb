/*
 * Extends the Unity player activity so a Facebook UiLifecycleHelper, stored statically in
 * SocialUtilities, follows this activity's lifecycle, and reports social and photo-picking
 * outcomes back to Unity through SocialUtilities. onCreate must run first, because every later
 * callback uses the helper it assigns. Each activity result goes to the active Facebook session,
 * then to the helper's dialog callback, then to the app's own request-code switch.
 */
package com.tordelor.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;

import java.io.File;

public class QCARPlayerNativeActivityExtension extends QCARPlayerNativeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper lives in a static field, so later lifecycle callbacks and other code reach
		// this same instance.
		SocialUtilities.uiHelper  = new UiLifecycleHelper(this,
				new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						// Session states other than OPENING, OPENED and CLOSED send nothing to
						// Unity.
						switch ( state ) {
						case OPENING:
							SocialUtilities.sendUnityStateChangeOpening();
							break;
						case OPENED:
							SocialUtilities.sendUnityStateChangeOpened();
							break;
						case CLOSED:
							SocialUtilities.sendUnityStateChangeClosed();
							break;
						default:
							break;
						}
					}
				});
		SocialUtilities.uiHelper.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		SocialUtilities.uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				SocialUtilities.sendUnityFail(String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				if (FacebookDialog.getNativeDialogDidComplete(data)) {
					// Success needs both a completed native dialog and a completion gesture that
					// is present and not "cancel". A null gesture or an incomplete dialog both
					// report a cancel.
					if (FacebookDialog.getNativeDialogCompletionGesture(data) == null ||
							"cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) {
						SocialUtilities.sendUnityCanceled();
					} else {
						SocialUtilities.sendUnitySuccess();
					}
				} else {
					SocialUtilities.sendUnityCanceled();
				}
			}
		});
		// Facebook results are already routed above; only the app's own request codes reach this
		// switch.
		int ownCode = requestCode - SocialUtilities.SocialRequestCode.SELECT_PHOTO.getValue();
		// Codes are taken relative to SELECT_PHOTO's value. With two enum constants, only
		// SELECT_PHOTO's value and the next one pass; any other code returns early.
		if (ownCode < 0 || ownCode >= SocialUtilities.SocialRequestCode.values().length)
			return;
		switch (SocialUtilities.SocialRequestCode.toEnum(requestCode)) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				String path = selectedImage.getPath();
				// A URI whose path is null or names no existing file is treated as a content URI.
				if (path == null || !(new File(path)).exists()) {
					// Not a plain file path; resolve it through the content provider
					String[] projection = { MediaStore.Images.Media.DATA };
					// Reads the DATA column of the first row to turn the content URI into a file
					// path.
					Cursor cursor = managedQuery(selectedImage, projection, null, null, null);
					startManagingCursor(cursor);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
				SocialUtilities.sendImageChooseSuccess(path);
			} else {
				SocialUtilities.sendImageChooseCanceled();
			}

			break;
		case TWITTER_LOGIN_REQUEST_CODE:
			// Only a cancelled Twitter login is reported here; other result codes fall through
			// silently.
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				SocialUtilities.sendUnityTwitterCanceled();

				break;
			default:
				break;
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SocialUtilities.uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SocialUtilities.uiHelper.onSaveInstanceState(outState);
	}

	public void onPause() {
		super.onPause();
		SocialUtilities.uiHelper.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		SocialUtilities.uiHelper.onDestroy();
	}       
}
