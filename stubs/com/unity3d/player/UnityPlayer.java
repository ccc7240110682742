// Stand-in for Unity's UnityPlayer: no engine; it prints and keeps the last message it was given.
package com.unity3d.player;

public class UnityPlayer
{
	public static String lastMessage;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		lastMessage = gameObject + "." + method + "(" + message + ")";
		System.out.println("UnityPlayer.UnitySendMessage: " + lastMessage);
	}
}
