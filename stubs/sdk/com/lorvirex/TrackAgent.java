package com.lorvirex;

import com.lorvirex.analytics.domain.UserProfile;

/**
 * Stand-in for the marketing SDK's analytics (an outside analytics service, not rebuilt): it takes
 * the signed-in user's profile and sends nothing anywhere.
 */
public class TrackAgent {

	private static final TrackAgent current = new TrackAgent();

	public static TrackAgent currentEvent() {
		return current;
	}

	public void setUserProfile(UserProfile profile) {
	}

	public void setUserProfile(String userId) {
	}

	public void cancelUserProfile() {
	}
}
