/*
 * Starts QCARPlayerNativeActivityExtension, then looks up a static SocialUtilities method by the
 * name in the method system property and calls it reflectively. The activity is passed for each
 * Activity parameter, and the next ';'-separated args string for each other parameter. After
 * idling the main looper it prints the return value, the latest toast and each activity the call
 * started. If the args run out, the iterator throws NoSuchElementException; if no method has the
 * name, an IllegalArgumentException is thrown.
 */
package com.tordelor.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The plug-in's start: Android starts the activity, then the game calls the SocialUtilities method
 * named by -Dmethod with the strings in -Dargs (separated by ';'), as the game's scripts would.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
	@Test
	public void run() throws Exception {
		Activity act = Robolectric.buildActivity(QCARPlayerNativeActivityExtension.class).setup().get();
		String name = System.getProperty("method", "showSimpleAlert");
		String args = System.getProperty("args", "Hello;Hello from the game");
		// The -1 limit keeps trailing empty strings, so "a;" yields two arguments, "a" and "".
		Iterator<String> strings = Arrays.asList(args.split(";", -1)).iterator();
		for (Method method : SocialUtilities.class.getMethods()) {
			if (!method.getName().equals(name)) continue;
			Object[] values = new Object[method.getParameterCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = method.getParameterTypes()[i] == Activity.class ? act : strings.next();
			// Invoking with a null receiver needs the method to be static.
			Object result = method.invoke(null, values);
			// The call may post work such as a toast to the main thread, and idling runs it before
			// the checks below.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (result != null) System.out.println("returned: " + result);
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			Intent started;
			// getNextStartedActivity removes each intent as it returns it, so the loop ends once
			// all started intents are printed.
			while ((started = Shadows.shadowOf(act).getNextStartedActivity()) != null)
				System.out.println("started: " + started + " " + started.getExtras());
			// Only the first method found with a matching name is called.
			return;
		}
		throw new IllegalArgumentException("SocialUtilities has no method " + name);
	}
}
