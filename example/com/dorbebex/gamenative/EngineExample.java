package com.dorbebex.gamenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dorbebex.anative.ANative;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays the game engine's part. It launches GameNativeActivity, reads the message file
 * named by the example.messages property (one message a line: component command reqId arg1 arg2
 * and optional JSON; # starts a comment), hands each to ANative.onMessage, lets the main looper and
 * background work finish, and prints each envelope sent back to the engine. Where a message opens a
 * dialog, the example answers it with its positive button, as a user would, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
	@Test
	public void run() throws Exception
	{
		// Runs AsyncTask work inline on the calling thread, so each settle sees background results
		// in the same pass.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<GameNativeActivity> controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
		GameNativeActivity act = controller.get();
		settle(act);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("example.messages"))))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			System.out.println("> " + line);
			// Limit 6 keeps the trailing JSON, which may hold spaces, as one field. A line with
			// fewer than five fields, or a non-number in them, throws and ends the run.
			String[] p = line.split("\\s+", 6);
			ANative.onMessage(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
					Integer.parseInt(p[3]), Integer.parseInt(p[4]), p.length > 5 ? p[5] : null);
			settle(act);
		}
		controller.pause().stop().destroy();
	}
	
	private static void settle(GameNativeActivity act)
	{
		// At most ten rounds. An answered dialog may lead to more replies or another dialog, and a
		// longer chain is left showing.
		for (int round = 0; round < 10; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			for (String m : UnityPlayer.takeMessages())
			{
				System.out.println("< " + m);
			}
			Intent started = shadowOf(act).getNextStartedActivity();
			if (started != null)
			{
				System.out.println("  [activity started: " + started + "]");
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Stops at the first round with no dialog showing. A dialog already answered is still
			// the latest one, so it ends the loop as well.
			if (d == null || !d.isShowing())
			{
				return;
			}
			// A dialog with no positive button is cancelled instead, so the run never waits on it.
			if (d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null)
			{
				Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
				System.out.println("  [dialog answered: " + b.getText() + "]");
				b.performClick();
			}
			else
			{
				System.out.println("  [dialog closed]");
				d.cancel();
			}
		}
	}
}
