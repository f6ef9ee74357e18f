/*
 * Backs the recordings ListView. refreshData rebuilds the list from every entry in
 * FileUtils.getRecorderPath() and shows or hides the empty-list TextView. getView binds each row's
 * name, length in seconds and background. Backgrounds follow the ListView's checked state, and
 * refreshData does not notify by itself, so callers must call notifyDataSetChanged after changing
 * checks or refreshing.
 */
package org.calvorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calvorio.android.utils.FileUtils;
import org.calvorio.yhjtp.R;

public class RecorderFileAdapter extends BaseAdapter
{
	/**
	 * Rebuilt in place by refreshData; entries keep the order listFiles returns, with no sorting
	 * here.
	 */
	private List<RecorderFile> files;
	private LayoutInflater mInflater;
	private TextView nofileTextView;
	private ListView mListView;
	private Context mContext;
	public RecorderFileAdapter(Context context,ListView listView,TextView nofileTextView)
	{
		mContext=context;
		mInflater = LayoutInflater.from(context);
		mListView=listView;
		files=new ArrayList<RecorderFile>();
		this.nofileTextView=nofileTextView;
		// Filling the list in the constructor means the count is already correct when setAdapter
		// is called.
		refreshData();
	}
	public void refreshData()
	{
		files.clear();
		String recorderPath = FileUtils.getRecorderPath();
		File recorderPathFolder=new File(recorderPath);
		// listFiles() returns null when the folder is missing or unreadable
		File[] recorderFiles=recorderPathFolder.listFiles();
		if(recorderFiles!=null)
		{
			for(File f:recorderFiles)
			{
				files.add(RecorderFile.create(f));
			}
		}
		// Checked after the loop, so a missing folder and an empty folder both show the hint.
		if(getCount()==0)
		{
			nofileTextView.setText("(当前没有录音文件)");
			nofileTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			nofileTextView.setVisibility(View.GONE);
			nofileTextView.setText("");
		}
	}
	public int getCount()
	{
		return files.size();
	}
	public Object getItem(int position)
	{
		return files.get(position);
	}
	public long getItemId(int position)
	{
		// Ids are positions, so they shift when files are added or removed.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RecorderFileViewHolder holder;
		if (convertView == null)
		{
			holder = new RecorderFileViewHolder();
			convertView = mInflater.inflate(R.layout.recorder_file_explor, null);
			holder.textView = (TextView) convertView.findViewById(R.id.recorderfilename);
			holder.recorderfiletimeTextView = (TextView) convertView.findViewById(R.id.recorderfiletime);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RecorderFileViewHolder) convertView.getTag();
		}
		RecorderFile recorderFile=files.get(position);
		// Kept on the holder because the fragment's click listener reads the file back from the
		// row tag.
		holder.recorderFile=recorderFile;
		holder.textView.setText(recorderFile.getName());
		// Duration is recomputed from the file length on every bind, in whole seconds.
		holder.recorderfiletimeTextView.setText("时长:"+FileUtils.getWAVDuration(recorderFile.getFile())+"秒");
		updateBackground(position, convertView);
		return convertView;
	}
	@SuppressWarnings("deprecation")
	public void updateBackground(int position, View view)
	{
		int id;
		// Relies on the single-choice mode the fragment sets; unchecked rows get the plain
		// background.
		if (mListView.isItemChecked(position))
		{
			id = R.drawable.list_selected_holo_light;
		}
		else
		{
			id = R.drawable.conversation_item_background_read;
		}
		view.setBackground(mContext.getResources().getDrawable(id));
	}
}
