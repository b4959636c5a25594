package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games services (not available here): event counters. */
public interface Events {
	void increment(GoogleApiClient client, String eventId, int incrementAmount);
}
