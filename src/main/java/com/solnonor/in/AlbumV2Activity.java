package com.solnonor.in;

import android.app.Activity;

/** The photo album that the crop and edit screens go back to. Its screen is not in this code. */
public class AlbumV2Activity extends Activity {
}
