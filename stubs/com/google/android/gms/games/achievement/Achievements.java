package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Google Play Games services (not available here): achievements. The void calls do
 * nothing while not connected.
 */
public interface Achievements {
	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);
	void unlock(GoogleApiClient client, String id);
	void reveal(GoogleApiClient client, String id);
	void setSteps(GoogleApiClient client, String id, int numSteps);
	Intent getAchievementsIntent(GoogleApiClient client);

	interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}
}
