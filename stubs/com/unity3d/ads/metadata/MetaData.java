package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Unity Ads metadata (an ad network, not available here): values set are kept in
 * memory once committed.
 */
public class MetaData
{
	static final Map<String, Object> committed = new HashMap<String, Object>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public MetaData(Context ctx) {}

	public void set(String key, Object value) { values.put(key, value); }

	public void commit() { committed.putAll(values); }
}
