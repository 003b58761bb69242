package com.torletor.chat.infos;

import android.os.Bundle;

/**
 * One tab of the home screen: its tag, the fragment class it shows and that fragment's arguments.
 */
public class TabInfo {
	public String tag;
	public Class<?> clss;
	public Bundle args;

	public TabInfo(String tag, Class<?> clazz, Bundle args) {
		this.tag = tag;
		this.clss = clazz;
		this.args = args;
	}
}
