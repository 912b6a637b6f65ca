package com.solnonor.in;

import android.app.Activity;

/**
 * A restaurant and its cards, started with "poi", the restaurant's POI id.
 */
public class RestaurantActivity extends Activity {
}
