/*
 * Row tag holding the two TextViews and the bound RecorderFile.
 */
package org.calvorio.adapter;

import android.widget.TextView;

public class RecorderFileViewHolder
{
	public TextView textView;
	public TextView recorderfiletimeTextView;
	public RecorderFile recorderFile;
}
