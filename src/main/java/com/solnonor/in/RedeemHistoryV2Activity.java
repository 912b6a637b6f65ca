package com.solnonor.in;

import android.app.Activity;

/**
 * The user's points-mall redeem records.
 * The first commit only starts this screen and holds none of its code.
 */
public class RedeemHistoryV2Activity extends Activity {
}
