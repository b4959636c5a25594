package com.playbilling3;

/** Stand-in for the billing service's (not available here) result: a response code, 0 = OK. */
public class IabResult {
	private final int response;

	IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.OK;
	}
}
