package com.lorvirex.share;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): why a share failed; the
 * app sets the message and reads nothing of it back.
 */
public class ErrorInfo {

	public void setErrorMessage(String errorMessage) {
	}
}
