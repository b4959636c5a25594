package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play Games services (not available here): one achievement as loaded (a fixed
 * snapshot).
 */
public interface Achievement {
	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;
	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int STATE_HIDDEN = 2;

	String getAchievementId();
	int getType();
	int getState();
	int getCurrentSteps();
	int getTotalSteps();
}
