// Stand-in for the NME engine's activity (org.haxe.nme.GameActivity): a plain Activity with no
// engine, whose static getInstance() is the running one.
package org.haxe.nme;

import android.app.Activity;
import android.os.Bundle;

public class GameActivity extends Activity
{
	private static GameActivity activity;

	public static GameActivity getInstance()
	{
		return activity;
	}

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		activity = this;
	}
}
