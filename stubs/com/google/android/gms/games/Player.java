package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for Google Play Games services (not available here): a player. */
public interface Player {
	String getPlayerId();
	String getDisplayName();
	boolean hasIconImage();
	Uri getIconImageUri();
	boolean hasHiResImage();
	Uri getHiResImageUri();
}
