package com.solnonor.in;

import android.app.Activity;

/**
 * The user's points-mall redeem records.
 */
public class RedeemHistoryV2Activity extends Activity {
}
