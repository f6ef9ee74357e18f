/*
 * A WebView that owns a thin progress bar drawn over its top edge. The chrome client shows the bar
 * and sets its value on every progress report, and hides it at 100. The plain WebViewClient keeps
 * navigation inside the view.
 */
package org.calvorio.yhjtp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 带加载进度条的 WebView：进度条在顶部，页面加载完成后隐藏；链接在本 WebView 内打开
 */
public class ProgressWebView extends WebView
{
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView's layout params take width, height, x and y, here full width, 8 pixels high, at
		// the top-left corner. Added first, the bar is getChildAt(0).
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
		});
		// with a WebViewClient set, a link opens in this view instead of the browser
		setWebViewClient(new WebViewClient());
	}
}
