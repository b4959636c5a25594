package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's player (a host program, not rebuilt here). The native side
 * answers the engine through UnitySendMessage; this records each message in order so that the
 * example can print them and tests can read them.
 */
public class UnityPlayer
{
	private static final List<String> messages = new ArrayList<String>();
	
	public static synchronized void UnitySendMessage(String gameObject, String method, String message)
	{
		// Only the message is kept, unlike Unity, which calls that method on that object.
		messages.add(message);
	}
	
	/**
	 * The messages sent since the last call, oldest first; they are removed.
	 */
	public static synchronized List<String> takeMessages()
	{
		List<String> result = new ArrayList<String>(messages);
		messages.clear();
		return result;
	}
}
