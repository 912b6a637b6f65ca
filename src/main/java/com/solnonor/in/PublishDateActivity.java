package com.solnonor.in;

import com.pelrinor.util._AbstractActivity;

/** A screen that the app only starts; its content is not in this code. */
public class PublishDateActivity extends _AbstractActivity {
}
