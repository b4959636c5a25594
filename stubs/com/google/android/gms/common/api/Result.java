package com.google.android.gms.common.api;

/** Stand-in for Google Play Games services (not available here): what every call answers. */
public interface Result {
	Status getStatus();
}
