/*
 * Holds static helpers that attach the logged-in user's profile to the tracking agent's current
 * event and clear it on logout, along with fixed identifier strings. login builds a UserProfile
 * from the user's nickname, phone and gender, sets the remaining fields to fixed values, and
 * passes both that profile and the bare phone number to setUserProfile.
 */
package com.pelrinor.util.magicwindow;

import com.solnonor.in.data.UserInfo;
import com.lorvirex.TrackAgent;
import com.lorvirex.analytics.domain.UserProfile;

public class MW_Constant {

    public static void login(UserInfo userInfo) {
        UserProfile userProfile = new UserProfile(userInfo.nickname);
        userProfile.setTelephone(userInfo.phone);
        userProfile.setEmail("");
        userProfile.setBirthday("1234567890");
        userProfile.setCountry("China");
        userProfile.setProvince("");
        userProfile.setCity("");
        userProfile.setDisplayName(userInfo.nickname);
        // Gender is stored as the text form of the user's gender value.
        userProfile.setGender(String.valueOf(userInfo.gender));
        userProfile.setRemark("0");
        TrackAgent.currentEvent().setUserProfile(userProfile);

        TrackAgent.currentEvent().setUserProfile(userInfo.phone);
    }

    public static void logOut() {
        // Clears the profile on the current event; this class keeps no local state to reset.
        TrackAgent.currentEvent().cancelUserProfile();
    }

    public static final String[] MWS = {"J381XEKS", "1GTKJB1H", "Q6M2WYRY", "4QBLX55S", "5MSR36XE", "LX44XY97",
            "VTHFFUEM", "TXH9SSVJ", "CHG9R56L", "RKAAIGA6"};
    public static final String CUSTOM_COME_TO_BUY_ID = "IGSYZYS3";

    public static final String CUSTOM_CLICK_TO_BUY_ID = "IGSYZYS4";

    public static final String CUSTOM_BUY_DONE_ID = "IGSYZYS5";
}
