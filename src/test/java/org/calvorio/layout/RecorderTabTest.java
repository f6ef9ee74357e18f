/*
 * Robolectric tests of the recorder tab, index 3. One test records fed microphone samples and
 * checks the resulting WAV file byte by byte. One plays, seeks and finishes a take. One checks
 * when deletion is refused and what is selected afterwards. The helpers click views and then run
 * the main looper so posted UI work is done. awaitState polls in real time because the recorder
 * and player threads update the state text on their own.
 */
package org.calvorio.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.calvorio.adapter.RecorderFile;
import org.calvorio.android.utils.FileUtils;
import org.calvorio.yhjtp.AppTest;
import org.calvorio.yhjtp.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class RecorderTabTest extends AppTest {

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.recorderlistview);
	}

	/** Waits (real time: the fragment's own threads post once a second or more often) for the state text. */
	private void awaitState(String regex) throws InterruptedException {
		// Waits up to 150 rounds of 20 ms, about 3 s, then fails with the last text as the
		// message.
		for (int i = 0; i < 150 && !text(R.id.recorderstatetext).matches(regex); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(text(R.id.recorderstatetext), text(R.id.recorderstatetext).matches(regex));
	}

	/** Two one-second takes; the media player plays a take while its file exists. */
	private void twoTakes() throws IOException {
		for (String name : new String[] { "01-02_10:00:00.wav", "01-02_10:00:09.wav" }) {
			// 88244 bytes is 44 + 2 * 44100, the size of one second in the recorder's format. The
			// bytes are zeros, and the duration comes from the provider below. The files are
			// written before the tab is shown so that its list includes them.
			Files.write(new File(FileUtils.getRecorderPath(), name).toPath(), new byte[88244]);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// A source is playable, with a duration of 1000 ms, only while its file exists, so a
			// deleted take yields null.
			for (File take : new File(FileUtils.getRecorderPath()).listFiles()) {
				if (DataSource.toDataSource(take.getAbsolutePath()).equals(source)) {
					return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			}
			return null;
		});
		showTab(3);
	}

	private RecorderFragment fragment() {
		// The recorder fragment is registered under the tag tab4 for tab index 3.
		return (RecorderFragment) activity.getSupportFragmentManager().findFragmentByTag("tab4");
	}

	@Test
	public void recordsTheMicrophoneIntoAWavTake() throws Exception {
		showTab(3);
		assertEquals("(当前没有录音文件)", text(R.id.recorderNoFileHit));
		// i * 37 overflows short and wraps, which gives varied sample values; 50000 samples make
		// 100000 data bytes.
		short[] samples = new short[50000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (i * 37);
		}
		feedMicrophone(samples);

		click(R.id.recoderstartorstop);
		assertEquals("停止录音", text(R.id.recoderstartorstop));
		// Play and delete are hidden while recording.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.recorderplay).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.recorderdel).getVisibility());
		// Waiting until the clock shows at least one second gives the reader time to take all the
		// fed samples before stop.
		awaitState("正在录音:00:00:0[1-9]");
		click(R.id.recoderstartorstop);
		assertEquals("开始录音", text(R.id.recoderstartorstop));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recorderplay).getVisibility());

		File take = ((RecorderFile) list().getAdapter().getItem(0)).getFile();
		assertTrue(take.getName().matches("\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.wav"));
		assertEquals(FileUtils.getRecorderPath(), take.getParent());
		View row = list().getChildAt(0);
		assertEquals(take.getName(), ((TextView) row.findViewById(R.id.recorderfilename)).getText());
		// 50000 samples at 44100 Hz last about 1.13 s, which is shown as 1秒.
		assertEquals("时长:1秒", ((TextView) row.findViewById(R.id.recorderfiletime)).getText());

		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(take.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The file is the 44-byte header plus 2 bytes per sample, and the RIFF size is the file
		// length minus 8.
		assertEquals(44 + 100000, wav.limit());
		assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
		assertEquals(36 + 100000, wav.getInt(4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
		assertEquals(1, wav.getShort(20)); // PCM
		assertEquals(1, wav.getShort(22)); // mono
		assertEquals(44100, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
		assertEquals(100000, wav.getInt(40));
		// Each sample must come back little-endian at its own position after the header.
		for (int i = 0; i < samples.length; i++) {
			assertEquals(samples[i], wav.getShort(44 + 2 * i));
		}
	}

	@Test
	public void playsSeeksAndStopsTheSelectedTake() throws Exception {
		twoTakes();
		// Selects the second take; the selected row gets the selected background and the other row
		// the read background.
		list().performItemClick(list().getChildAt(1), 1, 1);
		idle();
		assertEquals(R.drawable.list_selected_holo_light, shadowOf(list().getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.conversation_item_background_read,
				shadowOf(list().getChildAt(0).getBackground()).getCreatedFromResId());
		File selected = ((RecorderFile) list().getAdapter().getItem(1)).getFile();

		click(R.id.recorderplay);
		assertEquals("停止", text(R.id.recorderplay));
		assertEquals(DataSource.toDataSource(selected.getAbsolutePath()), shadowOf(fragment().mPlayer).getDataSource());
		SeekBar seekbar = (SeekBar) activity.findViewById(R.id.recorderseekbar);
		// The seek bar's range equals the 1000 ms duration from the media info provider.
		assertEquals(1000, seekbar.getMax());
		awaitState("正在播放:00:00:0\\d");
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
		// A drag is start tracking, move and stop tracking, and the player ends up at 600 ms.
		drag.onStartTrackingTouch(seekbar);
		seekbar.setProgress(600);
		drag.onStopTrackingTouch(seekbar);
		idle();
		assertEquals(600, fragment().mPlayer.getCurrentPosition());
		click(R.id.recorderplay);
		assertEquals("播放", text(R.id.recorderplay));

		click(R.id.recorderplay);
		// Advances the looper past the 1000 ms duration so playback completes and the button reads
		// 播放 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the take plays to its end
		assertEquals("播放", text(R.id.recorderplay));
	}

	@Test
	public void deletesTheSelectedTakeUnlessBusyThenSelectsTheFirstLeft() throws Exception {
		twoTakes();
		// Nothing is selected yet, so deletion is refused with a toast.
		click(R.id.recorderdel);
		assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());

		list().performItemClick(list().getChildAt(0), 0, 0);
		File first = ((RecorderFile) list().getAdapter().getItem(0)).getFile();
		File second = ((RecorderFile) list().getAdapter().getItem(1)).getFile();
		click(R.id.recorderplay);
		// Deletion is refused while playing, and the file stays.
		click(R.id.recorderdel);
		assertEquals("录音或播放文件时无法删除文件", ShadowToast.getTextOfLatestToast());
		assertTrue(first.exists());
		click(R.id.recorderplay);

		// After stopping, the selected first take is deleted and the remaining take becomes
		// selected, as playing it next shows.
		click(R.id.recorderdel);
		assertTrue(!first.exists() && second.exists());
		assertEquals(1, list().getCount());
		click(R.id.recorderplay);
		assertEquals("停止", text(R.id.recorderplay));
		assertEquals(DataSource.toDataSource(second.getAbsolutePath()), shadowOf(fragment().mPlayer).getDataSource());
		click(R.id.recorderplay);
		// Deleting the last take shows the empty-list hint.
		click(R.id.recorderdel);
		assertTrue(!second.exists());
		assertEquals("(当前没有录音文件)", text(R.id.recorderNoFileHit));
	}
}
