package com.solnonor.in;

import android.app.Activity;

/**
 * The photo album that the crop and edit screens go back to.
 * The first commit only starts this screen and holds none of its code.
 */
public class AlbumV2Activity extends Activity {
}
