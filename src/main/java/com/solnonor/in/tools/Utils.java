package com.solnonor.in.tools;

/** The app's static helpers: files, drafts, dates, cities and sharing. */
public class Utils {

}
