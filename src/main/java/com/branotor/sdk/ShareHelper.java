/*
 * Sends an image, with optional text, through Android's ACTION_SEND, either to a chooser or
 * straight to the Twitter or Facebook app after checking with the PackageManager that its package
 * is installed. When that app is missing, an alert dialog says so instead. Each image file is made
 * readable by all users and passed as a file Uri. Every activity start and dialog show is posted
 * with runOnUiThread, so the methods can be called from any thread.
 */
package com.branotor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ShareHelper {
	
	public static void shareImage(final Activity act, String message, String localImagePath) {
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		if (localImagePath!=null) {
			File img = new File(localImagePath);
			// The file is made readable by everyone, not only the owner, so the receiving app can
			// open the file Uri.
			img.setReadable(true,false);
			Uri uri = Uri.fromFile(img);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		act.runOnUiThread(new Runnable() {
			public void run() {
				
				act.startActivity(Intent.createChooser(shareIntent, "Share using:"));
				
			}
		});
		
	}
	
	public static void shareToTwitter(final Activity act, String message, String localImagePath) {
		
		if (isTwitterInstalled(act)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			// Naming the package sends the intent straight to that app, which is why its
			// installation is checked first.
			shareIntent.setPackage("com.twitter.android");
			if (localImagePath!=null) {
				File img = new File(localImagePath);
				img.setReadable(true,false);
				Uri uri = Uri.fromFile(img);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.startActivity(shareIntent);
				}
			});
			
		} else {
			
			// The builder is created on the calling thread; only create and show run on the UI
			// thread.
			final AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage("Twitter is not currently installed on this device.  Please install the app to share.")
			       .setCancelable(true)
			       .setTitle("Could not post to Twitter")
			       .setNeutralButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
			       });
			
			act.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			});

		}
		
	}
	
	public static boolean isTwitterInstalled(Activity act) {
		PackageManager pkManager = act.getPackageManager();
		boolean app_installed = false;
		try {
	   		// getPackageInfo throws when the package is not installed, so the catch leaves the
	   		// result false.
	   		PackageInfo pkgInfo = pkManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
	   		if (pkgInfo!=null) app_installed = true;
	   	} catch (Exception e) {
	   		e.printStackTrace();
	   	}
		return app_installed;
  	}

	/**
	 * Unlike the other two share methods, this attaches no message text and builds the intent
	 * inside the posted runnable.
	 */
	public static void shareToFacebook(final Activity act, final String localImagePath) {
		
		if (isFacebookInstalled(act)) {
			
			act.runOnUiThread(new Runnable() {
				public void run() {
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.setPackage("com.facebook.katana");
					if (localImagePath!=null) {
						File img = new File(localImagePath);
						img.setReadable(true,false);
						Uri uri = Uri.fromFile(img);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					
					act.runOnUiThread(new Runnable() {
						public void run() {
							act.startActivity(shareIntent);
						}
					});
					
				}
			});
			
		} else {

			final AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage("Facebook is not currently installed on this device.  Please install the app to share.")
			       .setCancelable(true)
			       .setTitle("Could not post to Facebook")
			       .setNeutralButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
			       });
			
			act.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			});
				
		}

	}
	
	public static boolean isFacebookInstalled(Activity act) {
		PackageManager pkManager = act.getPackageManager();
		boolean app_installed = false;
		try {
	   		// Same check as isTwitterInstalled, for the package the Facebook share targets.
	   		PackageInfo pkgInfo = pkManager.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
	   		if (pkgInfo!=null) app_installed = true;
	   	} catch (Exception e) {
	   		e.printStackTrace();
	   	}
		return app_installed;
  	}
	
}
