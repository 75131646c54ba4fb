// Stand-in for the Unity engine's player, a host program this machine lacks: it prints each message
// sent to the game on its own line and keeps them in order for the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + " " + method + " " + message;
		System.out.println(line);
		messages.add(line);
	}
}
