package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the kind of service that
 * UMServiceFactory hands out.
 */
public enum RequestType {
	SOCIAL
}
