package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error type (an ad network, not available here).
 */
public class CBError
{
	public enum CBImpressionError
	{
		/**
		 * Two of the SDK's many impression error values.
		 */
		SESSION_NOT_STARTED, NO_AD_FOUND
	}
}
