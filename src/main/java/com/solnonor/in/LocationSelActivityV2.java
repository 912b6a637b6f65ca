package com.solnonor.in;

import android.app.Activity;

/**
 * The place screen of a business photo that the album goes back to.
 */
public class LocationSelActivityV2 extends Activity {
}
