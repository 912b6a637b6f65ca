package com.solnonor.in;

import android.app.Activity;

/**
 * The chosen share card, started by ShareCardActivityV2/V3 with "from", "post", "photo",
 * "shareindex" and "sharetype", the card itself in ResourceTaker.shareCardBitmap.
 * The first commit only starts this screen and holds none of its code.
 */
public class ShareCardDetailActivity extends Activity {
}
