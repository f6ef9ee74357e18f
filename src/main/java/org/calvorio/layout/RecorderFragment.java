/*
 * Recording screen: lists saved recordings through RecorderFileAdapter, records new files through
 * the RecorderManager singleton, plays the selected file with a MediaPlayer and deletes it.
 * curFile is the shared selection used by play and delete. Background threads poll once a second
 * while recording and every 100 ms while playing, posting label and seekbar updates through
 * handler onto the UI thread. The playing flag is what ends the playback poller.
 */
package org.calvorio.layout;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.calvorio.adapter.RecorderFile;
import org.calvorio.adapter.RecorderFileAdapter;
import org.calvorio.adapter.RecorderFileViewHolder;
import org.calvorio.android.utils.FileUtils;
import org.calvorio.recorder.RecorderManager;
import org.calvorio.yhjtp.R;

public class RecorderFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private Context context;
	private ListView fileListView;
	private RecorderFileAdapter madapter;
	private Button recoderstartorstopBtn;
	private Button playBtn;
	private Button deleteBtn;
	private TextView recorderstatetext;
	private TextView recorderNoFileHitTextView;
	/**
	 * Non-null only from a successful startPlayback until stopPlayback; the seekbar listener and
	 * the poller check it before use.
	 */
	MediaPlayer mPlayer = null;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd_HH:mm:ss");
	private SeekBar seekbar;
	/**
	 * True only during a user drag, so the poller's setProgress calls never trigger seeks.
	 */
	private boolean touchSeekbar;
	private boolean playing;
	/**
	 * Whole seconds from the file length, used to scale the player position into the label.
	 */
	private long totalPlayTime;
	private Handler handler;
	/**
	 * Set by a row click, by delete to the first remaining file, or to the target path while
	 * recording.
	 */
	private File curFile;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View inflate = inflater.inflate(R.layout.recorder, null);
		context = inflate.getContext();
		recorderNoFileHitTextView = (TextView) inflate.findViewById(R.id.recorderNoFileHit);
		handler = new Handler();
		recorderstatetext = (TextView) inflate.findViewById(R.id.recorderstatetext);
		fileListView = (ListView) inflate.findViewById(R.id.recorderlistview);
		fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Clears every row before checking the tapped one, then notifies so
				// updateBackground repaints all visible rows.
				for (int i = 0; i < fileListView.getCount(); i++)
				{
					fileListView.setItemChecked(i, false);
				}
				RecorderFileViewHolder holder = (RecorderFileViewHolder) view.getTag();
				curFile = holder.recorderFile.getFile();
				fileListView.setItemChecked(pos, true);
				madapter.notifyDataSetChanged();
			}
		});
		// Must run before refreshRecorderInfoThread, which uses madapter.
		refreshRecorderListView();
		seekbar = (SeekBar) inflate.findViewById(R.id.recorderseekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				touchSeekbar = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				touchSeekbar = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (mPlayer != null && touchSeekbar)
				{
					// Progress is in milliseconds because the max is set to the player's duration.
					mPlayer.seekTo(seekBar.getProgress());
				}
			}
		});
		recoderstartorstopBtn = (Button) inflate.findViewById(R.id.recoderstartorstop);
		recoderstartorstopBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (RecorderManager.inst().isRecordering())// 停止录音
				{
					stopRecording();
				}
				else
				// 开始录音
				{
					starRecorder();
				}
			}
		});
		playBtn = (Button) inflate.findViewById(R.id.recorderplay);
		playBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (playing)
				{
					stopPlayback();
				}
				else
				{
					startPlayback();
				}
			}
		});
		deleteBtn = (Button) inflate.findViewById(R.id.recorderdel);
		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (curFile == null)
				{
					Toast.makeText(context, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Deletion is allowed only when neither a recording nor playback is active.
					if (!(RecorderManager.inst().isRecordering() || playing))
					{
						// curFile is cleared first so nothing stays selected when no file remains.
						curFile.delete();
						curFile=null;
						madapter.refreshData();
						madapter.notifyDataSetChanged();
						// select the first remaining file
						if (fileListView.getCount() > 0)
						{
							curFile = ((RecorderFile) madapter.getItem(0)).getFile();
							fileListView.setItemChecked(0, true);
						}
					}
					else
					{
						Toast.makeText(context, "录音或播放文件时无法删除文件", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Restores the recording UI and poller when the view is rebuilt while a recording is still
		// running.
		refreshRecorderInfoThread();
		return inflate;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Only playback stops here; a recording keeps going when the fragment leaves the screen.
		stopPlayback();
	}

	private void refreshRecorderInfoThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// If nothing is recording, the thread ends at once; otherwise it ends on the first
				// check after recording stops.
				while (RecorderManager.inst().isRecordering())
				{
					try
					{
						Thread.sleep(1000);
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Rechecked on the UI thread so a late post does not overwrite the
								// label after recording stops.
								if (RecorderManager.inst().isRecordering())
								{
									recorderstatetext.setText("正在录音:" + RecorderManager.inst().getRecorderTimeStr());
								}
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
		if (RecorderManager.inst().isRecordering())
		{
			fileListView.clearChoices();
			madapter.notifyDataSetChanged();
			curFile = new File(RecorderManager.inst().getTargetRecorderFilePath());
			recoderstartorstopBtn.setText("停止录音");
			recorderstatetext.setText("正在录音:" + RecorderManager.inst().getRecorderTimeStr());
			playBtn.setClickable(false);
			deleteBtn.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			recoderstartorstopBtn.setText("开始录音");
			playBtn.setClickable(true);
			playBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}

	private void refreshRecorderListView()
	{
		madapter = new RecorderFileAdapter(context, fileListView, recorderNoFileHitTextView);
		fileListView.setAdapter(madapter);
	}

	/**
	 * 开始录音
	 */
	protected void starRecorder()
	{
		if (playing)
		{
			Toast.makeText(context, "请先停止播放...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (RecorderManager.inst().isRecordering())
			{
				RecorderManager.inst().stop();
			}
			seekbar.setProgress(0);
			playBtn.setClickable(false);
			String targetPathStr = FileUtils.getRecorderPath() + "/" + dateFormat.format(new Date()) + ".wav";
			RecorderManager.inst().startRecorder(targetPathStr);
			// Runs after startRecorder because both its loop and its button setup read
			// isRecordering().
			refreshRecorderInfoThread();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecording()
	{
		if (RecorderManager.inst().isRecordering())
		{
			RecorderManager.inst().stop();
			recoderstartorstopBtn.setText("开始录音");
			playBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			playBtn.setClickable(true);
			// Rereads the folder so the new recording appears in the list.
			madapter.refreshData();
			madapter.notifyDataSetChanged();
		}
	}

	/**
	 * 开始播放
	 */
	public void startPlayback()
	{
		// Ends any recording and earlier playback first, so at most one MediaPlayer exists.
		stop();
		if (curFile != null)
		{
			mPlayer = new MediaPlayer();
			try
			{
				mPlayer.setDataSource(curFile.getAbsolutePath());
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.prepare();
				mPlayer.start();
				totalPlayTime = FileUtils.getWAVDuration(curFile);
				seekbar.setMax(mPlayer.getDuration());
			}
			catch (IllegalArgumentException e)
			{
				// On failure the player is released and playing stays false, so no poller starts.
				mPlayer.release();
				mPlayer = null;
				return;
			}
			catch (IOException e)
			{
				mPlayer.release();
				mPlayer = null;
				return;
			}
			playing = true;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (playing)
					{
						try
						{
							Thread.sleep(100);
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (mPlayer != null)
									{
										int currentPosition = mPlayer.getCurrentPosition();
										seekbar.setProgress(currentPosition);
										// E.g. totalPlayTime 10, position 2500 of 10000 ms: 10 ×
										// 0.25 = 2.5, truncated to 2, plus 1 gives 3.
										recorderstatetext.setText("正在播放:"
												+ RecorderManager.calcTimeStr((int) (totalPlayTime * ((float) currentPosition / mPlayer
														.getDuration())) + 1));
									}
									else
									{
										// The player was released elsewhere, so this ends the poll
										// loop.
										playing = false;
									}
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}).start();
			playBtn.setText("停止");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void stop()
	{
		stopRecording();
		stopPlayback();
	}

	/**
	 * 停止播放
	 */
	private void stopPlayback()
	{
		// Cleared before the null check so the poller stops even when no player exists.
		playing = false;
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			playBtn.setText("播放");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		stop();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Releases the player and resets the play button when the file ends.
		stop();
	}
}
