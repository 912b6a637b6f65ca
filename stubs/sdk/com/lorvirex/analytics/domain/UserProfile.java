package com.lorvirex.analytics.domain;

/**
 * Stand-in for the marketing SDK's analytics (an outside analytics service): a user's profile as
 * the app reports it; nothing reads it back here.
 */
public class UserProfile {

	public UserProfile(String name) {
	}

	public void setTelephone(String telephone) {
	}

	public void setEmail(String email) {
	}

	public void setBirthday(String birthday) {
	}

	public void setCountry(String country) {
	}

	public void setProvince(String province) {
	}

	public void setCity(String city) {
	}

	public void setDisplayName(String displayName) {
	}

	public void setGender(String gender) {
	}

	public void setRemark(String remark) {
	}
}
