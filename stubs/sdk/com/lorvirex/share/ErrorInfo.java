package com.lorvirex.share;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): why a share failed.
 */
public class ErrorInfo {

	private String errorMessage;

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
