/*
 * Starts the app and prints its title, menu titles, tab labels, current tab and loaded page. It
 * then asserts that the menu holds 联系我们, 关于 and 退出, that the four tabs are labelled in order, that
 * tab1 is showing and that the folder yhjtp/recorder exists under external storage.
 */
package org.calvorio.yhjtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TabHost;

import java.io.File;

import org.junit.Test;

/** Starts MainActivity as a user does and prints what it shows: the README's start command. */
public class StartTest extends AppTest {

	@Test
	public void startsWithMenuFourTabsAndRecorderFolder() {
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		StringBuilder shown = new StringBuilder("menu:");
		for (int i = 0; i < menu.size(); i++) {
			shown.append(' ').append(menu.getItem(i).getTitle());
		}
		shown.append("\ntabs:");
		for (String tag : new String[] { "tab1", "tab2", "tab3", "tab4" }) {
			// Each tab's label comes from the indicator of its TabSpec, looked up by tag.
			shown.append(' ').append(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel());
		}
		System.out.println(activity.getSupportActionBar().getTitle() + "\n" + shown + "\nshowing: "
				+ tabHost.getCurrentTabTag() + ", page: "
				+ shadowOf((ProgressWebView) activity.findViewById(R.id.mywebview)).getLastLoadedUrl());

		assertEquals("menu: 联系我们 关于 退出\ntabs: 首页 调音 收藏 录音", shown.toString());
		assertEquals("tab1", tabHost.getCurrentTabTag());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "yhjtp/recorder").isDirectory());
	}
}
