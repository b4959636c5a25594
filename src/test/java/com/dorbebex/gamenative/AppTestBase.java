package com.dorbebex.gamenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.dorbebex.anative.ANative;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Launches the game's activity as the program does and plays the engine: messages go in through
 * ANative.onMessage, replies come back from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<GameNativeActivity> controller;
	protected GameNativeActivity act;
	
	@Before
	public void launch()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Drains the envelopes an earlier test left behind.
		UnityPlayer.takeMessages();
		controller = Robolectric.buildActivity(GameNativeActivity.class).setup();
		act = controller.get();
		settle();
	}
	
	@After
	public void close()
	{
		// A test may already have closed the activity, as the TV test does before relaunching.
		if (!act.isDestroyed())
		{
			controller.pause().stop().destroy();
		}
		settle();
	}
	
	protected void settle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		// idle alone leaves delayed tasks, so these are run to the end as well.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}
	
	/** Sends one message and returns the envelopes sent back since the last call. */
	protected List<JSONObject> msg(int co, int c, int r, int a1, int a2, String json)
	{
		ANative.onMessage(co, c, r, a1, a2, json);
		settle();
		// Holds every envelope since the last drain, including ones earlier calls left unread.
		return replies();
	}
	
	protected List<JSONObject> replies()
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String s : UnityPlayer.takeMessages())
		{
			try
			{
				list.add(new JSONObject(s));
			}
			catch (Exception e)
			{
				// Every envelope must be JSON. The failure carries the raw text.
				throw new AssertionError(s);
			}
		}
		return list;
	}
	
	/** The only envelope in the list with reply c, or an assertion failure. */
	protected static JSONObject one(List<JSONObject> list, int c)
	{
		JSONObject found = null;
		for (JSONObject o : list)
		{
			if (o.optInt("c") == c)
			{
				if (found != null) throw new AssertionError("two replies " + c + " in " + list);
				found = o;
			}
		}
		if (found == null) throw new AssertionError("no reply " + c + " in " + list);
		return found;
	}
	
	/** Answers the dialog that is showing with one of its buttons. */
	protected void answer(int button)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
		((AlertDialog) d).getButton(button).performClick();
		settle();
	}
}
