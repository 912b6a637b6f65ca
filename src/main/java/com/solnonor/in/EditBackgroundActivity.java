package com.solnonor.in;

import android.app.Activity;

/**
 * The editor of the user's backgrounds and introduction, started for result 121 with
 * "backgrounds", "introduction" and "default_introduction", which PersonalAlbumActivity reads back
 * from its answer.
 */
public class EditBackgroundActivity extends Activity {
}
