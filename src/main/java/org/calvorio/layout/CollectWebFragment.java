/*
 * Shows the server's collections page for this device in a ProgressWebView and handles back
 * presses forwarded through the static inst(). Back walks the web history first; with none left,
 * two presses within 3 seconds stop any recording and end the process.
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

public class CollectWebFragment extends Fragment
{
	/**
	 * Non-null only between onStart and onStop.
	 */
	private static CollectWebFragment inst;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View inflate = inflater.inflate(R.layout.yhjtp_web_main, null);
		String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		webview = (ProgressWebView) inflate.findViewById(R.id.mywebview);
		// The device is identified by its ANDROID_ID in the query string.
		webview.loadUrl("http://"+UIUtils.SERVER_IP+"/marticle/mycollects?vc=4&mdid="+android_id);
		ImageButton yhjtpskiptotopbtn = (ImageButton) inflate.findViewById(R.id.yhjtpskiptotop);
		yhjtpskiptotopbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// pageUp(true) jumps to the top of the page.
				webview.pageUp(true);
			}
		});
		return inflate;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		inst = this;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		inst = null;
	}

	public static CollectWebFragment inst()
	{
		return inst;
	}

	private ProgressWebView webview;
	/**
	 * Starts at 0, so the first back press with no history always shows the toast.
	 */
	private long backPressTime;

	public void onBackPressed()
	{
		if (webview.canGoBack())
		{
			webview.goBack();
		}
		else
		{
			// E.g. presses at t and t+2000 ms exit; a second press at t+3500 only shows the toast
			// and re-arms the timer.
			if (System.currentTimeMillis() - backPressTime < 3000)
			{
				exit();
			}
			else
			{
				Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis();
			}
		}
	}

	private void exit()
	{
		if (RecorderManager.inst().isRecordering())
		{
			RecorderManager.inst().stop();
		}
		getActivity().finish();
		System.exit(0);
	}
}
