package com.solnonor.in;

import android.app.Activity;

/**
 * The photo album that the crop and edit screens go back to.
 */
public class AlbumV2Activity extends Activity {
}
