package com.solnonor.in;

import android.app.Activity;

/**
 * The place screen of a business photo that the album goes back to.
 * The first commit only starts this screen and holds none of its code.
 */
public class LocationSelActivityV2 extends Activity {
}
