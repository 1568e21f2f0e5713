package com.ag.lfm;

/**
 * A failed request: the service's error code and message, or -1 and the cause when the request
 * itself failed.
 */
public class LfmError {
	public final int errorCode;
	public final String errorMessage;

	public LfmError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
