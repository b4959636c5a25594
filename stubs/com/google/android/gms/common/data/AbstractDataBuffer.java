package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play Games services (not available here): a list of results; release() empties
 * it.
 */
public abstract class AbstractDataBuffer<T> implements Iterable<T> {
	private final List<T> items;

	protected AbstractDataBuffer(List<? extends T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int i) {
		return items.get(i);
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}

	public void release() {
		items.clear();
	}
}
