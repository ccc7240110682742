package com.obdania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.haxe.nme.GameActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game's activity before each test, as the engine would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected GameActivity activity;

	@Before
	public void startGame()
	{
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void waitFor(BooleanSupplier p_done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !p_done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(p_done.getAsBoolean());
	}

	public static String printed(Runnable p_calls)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			p_calls.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}
}
