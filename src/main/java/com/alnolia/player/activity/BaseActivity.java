/*
 * Reports every resume as a page start and every pause as a page end to MobclickAgent, under the
 * name that each subclass returns.
 */
package com.alnolia.player.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/** Reports each page's start and end under its name. */
public abstract class BaseActivity extends Activity {

	/**
	 * Called on both resume and pause, so it must return the same name each time for starts and
	 * ends to pair.
	 */
	protected abstract String getPageName();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageName());
	}
}
