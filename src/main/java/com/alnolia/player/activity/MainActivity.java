/*
 * Activity with no behaviour of its own beyond reporting its page name.
 */
package com.alnolia.player.activity;

public class MainActivity extends BaseActivity {

	@Override
	protected String getPageName() {
		return "MainActivity";
	}
}
