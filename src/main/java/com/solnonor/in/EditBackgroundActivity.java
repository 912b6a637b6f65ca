package com.solnonor.in;

import android.app.Activity;

/**
 * The editor of the user's backgrounds and introduction: started for result 121 with
 * "backgrounds", "introduction" and "default_introduction", it answers with the same three. Its
 * screen is not in this code.
 */
public class EditBackgroundActivity extends Activity {
}
