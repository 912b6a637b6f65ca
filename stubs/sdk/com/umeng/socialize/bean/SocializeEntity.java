package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the share entity that a finished
 * share reports to its listener; the app reads nothing of it.
 */
public class SocializeEntity {
}
