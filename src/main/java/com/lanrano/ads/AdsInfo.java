package com.lanrano.ads;

/**
 * One ad setting: the provider type, its id and, for Chartboost, the app signature. An entry with
 * no id is empty and gets no consent.
 */
public class AdsInfo
{
	public final int type;
	public final String id;
	public final String bIdString;
	public final boolean isEmpty;
	
	public AdsInfo(int type, String id)
	{
		this(type, id, null);
	}
	
	public AdsInfo(int type, String id, String bIdString)
	{
		this.type = type;
		this.id = id;
		this.bIdString = bIdString;
		// Both null and "" count as empty.
		isEmpty = id == null || id.length() == 0;
	}
}
