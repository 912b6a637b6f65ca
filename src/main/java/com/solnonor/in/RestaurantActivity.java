package com.solnonor.in;

import android.app.Activity;

/**
 * A restaurant and its cards, started with "poi", the restaurant's POI id.
 * The first commit only starts this screen and holds none of its code.
 */
public class RestaurantActivity extends Activity {
}
