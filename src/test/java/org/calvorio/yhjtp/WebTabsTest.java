/*
 * Tests the web tabs and the activity's menu and back key. It covers page URLs built from the
 * server address and ANDROID_ID, the progress bar, and back walking WebView history before asking
 * to exit. It also covers exit on a second press, the info and exit menu items, and contact
 * opening in the home tab.
 */
package org.calvorio.yhjtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TabHost;

import org.calvorio.recorder.RecorderManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebTabsTest extends AppTest {

	private ShadowWebView web() {
		return shadowOf((ProgressWebView) activity.findViewById(R.id.mywebview));
	}

	private void menu(int id) {
		((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
				.performIdentifierAction(id, 0);
		idle();
	}

	@Test
	public void homeAndCollectionsLoadTheirPages() {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals("http://127.0.0.1/marticle/list?vc=4&mdid=" + id, web().getLastLoadedUrl());
		ProgressWebView view = (ProgressWebView) activity.findViewById(R.id.mywebview);
		// The progress bar is the WebView's first child, added in its constructor.
		View bar = view.getChildAt(0);
		web().getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		web().getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// performClick returns true only when a click listener is set.
		assertTrue(activity.findViewById(R.id.yhjtpskiptotop).performClick());

		showTab(2);
		assertEquals("http://127.0.0.1/marticle/mycollects?vc=4&mdid=" + id, web().getLastLoadedUrl());
	}

	@Test
	public void backWalksHistoryThenExitsOnSecondPress() {
		for (int tab : new int[] { 0, 2 }) {
			showTab(tab);
			// The trip to the background and back comes first, so history handling must still work
			// after the fragments restart.
			toBackgroundAndBack();
			web().pushEntryToHistory("http://127.0.0.1/a");
			web().pushEntryToHistory("http://127.0.0.1/b");
			// With two entries, the first back press goes back once and leaves no further history,
			// so the next press asks to exit.
			activity.onBackPressed();
			assertEquals(1, web().getGoBackInvocations());
			assertFalse(((ProgressWebView) activity.findViewById(R.id.mywebview)).canGoBack());
			ShadowToast.reset();
			activity.onBackPressed();
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		}
		// The toast was shown in the last round, so this press ends the app with status 0 and
		// finishes the activity.
		assertExits(activity::onBackPressed);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTunerAsksThenExitsOnRecorder() {
		showTab(1);
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		showTab(3);
		assertExits(activity::onBackPressed); // the activity keeps one press time for both tabs
	}

	@Test
	public void menuExitStopsRecordingAndInfoShowsVersion() {
		menu(R.id.action_info);
		assertEquals("当前版本是1.2.2", ShadowToast.getTextOfLatestToast());

		showTab(3);
		// No samples are fed: recording starts but writes nothing, and exit must stop it.
		feedMicrophone(new short[0]);
		activity.findViewById(R.id.recoderstartorstop).performClick();
		assertTrue(RecorderManager.inst().isRecordering());
		assertExits(() -> menu(R.id.action_exit));
		assertFalse(RecorderManager.inst().isRecordering());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactOpensInHomeTab() {
		String contact = "http://127.0.0.1/mcontact/toContact";
		menu(R.id.action_contact);
		assertEquals(contact, web().getLastLoadedUrl());

		showTab(1);
		// From the tuner tab, the contact item switches back to tab1 and loads the page there.
		menu(R.id.action_contact);
		assertEquals("tab1", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals(contact, web().getLastLoadedUrl());
	}
}
