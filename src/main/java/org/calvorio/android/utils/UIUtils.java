/*
 * Mutable static strings; SERVER_IP is the host CollectWebFragment builds its page URL from.
 */
package org.calvorio.android.utils;

public class UIUtils
{
	public static String SERVER_IP="203.0.113.10";
	public static String ADUID="YOUR_AD_UNIT_ID";// 广告ID
}
