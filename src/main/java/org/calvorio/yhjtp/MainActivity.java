/*
 * Sets up a four-tab screen on a FragmentTabHost, each tab hosting its own fragment class under
 * the tags "tab1" to "tab4", then calls FileUtils.init once the tabs exist. Back presses and the
 * options menu reach the two web fragments through their static inst() accessors and skip them
 * when those return null. The other tabs share a two-press exit through exit(), which stops any
 * recording before finishing and ending the process.
 */
package org.calvorio.yhjtp;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import org.calvorio.android.utils.FileUtils;
import org.calvorio.android.utils.UIUtils;
import org.calvorio.layout.CollectWebFragment;
import org.calvorio.layout.RecorderFragment;
import org.calvorio.layout.TunerFragment;
import org.calvorio.layout.YhjtpWebFragment;
import org.calvorio.recorder.RecorderManager;

public class MainActivity extends ActionBarActivity {

	private FragmentTabHost fragmentTabHost;

	LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		layoutInflater = LayoutInflater.from(this);

		fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The host must be given the fragment manager and the container id before any addTab call,
		// because the tabs' fragments are placed into R.id.realcontent.
		fragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realcontent);

		TabHost.TabSpec homeTabSpec = fragmentTabHost.newTabSpec("tab1").setIndicator(
				"首页");
		fragmentTabHost.addTab(homeTabSpec, YhjtpWebFragment.class, null);

		TabHost.TabSpec tunerTabSpec = fragmentTabHost.newTabSpec("tab2").setIndicator(
				"调音");
		fragmentTabHost.addTab(tunerTabSpec, TunerFragment.class, null);
		
		TabHost.TabSpec collectTabSpec = fragmentTabHost.newTabSpec("tab3").setIndicator(
		 "收藏");
		fragmentTabHost.addTab(collectTabSpec, CollectWebFragment.class, null);
		
		TabHost.TabSpec recorderTabSpec = fragmentTabHost.newTabSpec("tab4").setIndicator("录音");
		fragmentTabHost.addTab(recorderTabSpec, RecorderFragment.class, null);
		
		FileUtils.init();
	}

	/**
	 * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
	 * on a non-web tab always shows the prompt rather than exiting.
	 */
	private long backPressTime;

	@Override
	public void onBackPressed() {
		// On the two web tabs, back goes to the web page's own back handling (page history, then
		// the two-press exit). If the fragment instance is null, the press does nothing.
		if (fragmentTabHost.getCurrentTabTag().equalsIgnoreCase("tab1")) {
			YhjtpWebFragment web = YhjtpWebFragment.inst();
			if (web != null) {
				web.onBackPressed();
			}
		} else if (fragmentTabHost.getCurrentTabTag().equalsIgnoreCase("tab3")) {
			CollectWebFragment collect = CollectWebFragment.inst();
			if (collect != null) {
				collect.onBackPressed();
			}
		} else {
			// A second press within 3000 ms exits: for example, a press at t and another at t+2500
			// exits, while one at t+3500 only shows the prompt again and resets the timer.
			if (System.currentTimeMillis()- backPressTime < 3000) {
				exit();
			} else {
				Toast.makeText(this.getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis();
			}
		}
	}

	private void exit() {
		// 停止录音
		if (RecorderManager.inst().isRecordering()) {
			RecorderManager.inst().stop();
		}
		finish();
		// finish() alone would leave the process alive; System.exit(0) ends it right after the
		// activity is closed.
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_exit) {
			exit();
		} else if (id == R.id.action_info) {
			Toast.makeText(this.getApplicationContext(), "当前版本是1.2.2",
					Toast.LENGTH_SHORT).show();
		} else if (id == R.id.action_contact) {
			// Switches to the first tab before loading so the contact page shows in the home web
			// fragment; if that fragment has no instance yet, the URL is kept in its static toUrl
			// field instead.
			fragmentTabHost.setCurrentTab(0);
			if (YhjtpWebFragment.inst() != null) {
				YhjtpWebFragment.inst().toUrl(
						"http://" + UIUtils.SERVER_IP
								+ "/mcontact/toContact");
			} else {
				YhjtpWebFragment.toUrl = "http://" + UIUtils.SERVER_IP
						+ "/mcontact/toContact";
			}
		}

		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

}
