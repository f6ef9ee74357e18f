/*
 * Shows a progress web view that, on creation, loads the pending URL held in the static toUrl, or
 * otherwise the server's list page tagged with the device's Android ID. The pending URL is
 * consumed once. While started, the instance is reachable through inst(), so other code can call
 * toUrl or onBackPressed on it. Back goes through web history first; at the start of history, a
 * second press within 3 seconds stops any recording and exits the process.
 */
package org.calvorio.layout;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import org.calvorio.android.utils.UIUtils;
import org.calvorio.recorder.RecorderManager;
import org.calvorio.yhjtp.ProgressWebView;
import org.calvorio.yhjtp.R;

/**
 * 主页面
 * 
 */
public class YhjtpWebFragment extends Fragment{
	/**
	 * Time of the last back press that showed the exit hint; it starts at zero, so the first such
	 * press always shows the hint.
	 */
	private long backPressTime;

	private ProgressWebView webview;
	
	public static String toUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View inflate = inflater.inflate(R.layout.yhjtp_web_main, null);
		
		String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		webview = (ProgressWebView)inflate.findViewById(R.id.mywebview);
		if(toUrl != null){
			webview.loadUrl(toUrl);
			// Cleared after use so a later recreation falls back to the list page.
			toUrl = null;
		}else{
			webview.loadUrl("http://" + UIUtils.SERVER_IP + "/marticle/list?vc=4&mdid="+android_id);
		}
		
		final ImageButton yhjtpskiptotopbtn = (ImageButton)inflate.findViewById(R.id.yhjtpskiptotop);
		yhjtpskiptotopbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing true jumps to the top of the page instead of scrolling one page.
				webview.pageUp(true);
			}
		});
		return inflate;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both statics are cleared on stop, so inst() returns null until the fragment starts
		// again.
		inst =null;
		toUrl = null;
	}
	
	private static YhjtpWebFragment inst;

	public static YhjtpWebFragment inst(){
		return inst;
	}

	public void onBackPressed() {
		if(webview.canGoBack()){
			webview.goBack();
		}else{
			// Example: a hint at 10000 ms and a press at 12500 ms differ by 2500 < 3000, so the
			// app exits.
			if (System.currentTimeMillis() - backPressTime < 3000) {
				exit();
				return;
			} else {
				Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis();
			}	
		}
	}

	/**
	 * 结束程序 另注:结束程序会导致当前录音终止
	 */
	private void exit() {
		if (RecorderManager.inst().isRecordering()) {
			RecorderManager.inst().stop();
		}
		getActivity().finish();
		
		// Runs after finish() so the whole process ends, not just the activity.
		System.exit(0);
	}

	public void toUrl(String url) {
		webview.loadUrl(url);
	}
}
