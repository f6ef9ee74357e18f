/*
 * Drives the tuner tab with a synthetic microphone. A ShadowAudioRecord source generates a sine at
 * the frequency in tone, and the real analyzer thread measures it. The test checks the frequency,
 * samp and checked string shown by TuneView and the radio group. It covers automatic string
 * choice, a second tuning, silence, a manually chosen string, returning from the background,
 * leaving the tab and a microphone that cannot be opened.
 */
package org.calvorio.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import org.calvorio.yhjtp.AppTest;
import org.calvorio.yhjtp.R;
import org.calvorio.yhjtp.TuneView;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class TunerTabTest extends AppTest {
	/**
	 * The test thread writes it and the analyzer thread reads it inside the source, hence
	 * volatile.
	 */
	private volatile double tone;
	/**
	 * Counts samples across all reads, so the sine continues without a phase jump when the tone
	 * changes.
	 */
	private long sample;
	private TuneView tuneView;

	/** Feeds the microphone a sine tone (0 Hz: silence) until the tuner has shown it. */
	private void play(double hz) throws InterruptedException {
		tone = hz;
		// Polls up to 250 rounds of 20 ms, about 5 s, until the shown frequency is within 0.5 Hz.
		// For 0 it goes straight to the pause, because silence never shows.
		for (int i = 0; i < 250 && hz > 0 && Math.abs(tuneView.getFr() - hz) > 0.5; i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(100); // a few windows of the new tone post their results
		idle();
	}

	private void assertShows(double hz, double samp, int stringId) {
		assertEquals(hz, tuneView.getFr(), 0.5);
		assertEquals(samp, tuneView.getSamp(), 0.01);
		assertEquals(stringId, ((RadioGroup) activity.findViewById(R.id.stringsRadioGroup)).getCheckedRadioButtonId());
	}

	/** Draws the gauge on a bitmap canvas, as a software-drawn screen does, and gives its name, 音准 and 音频. */
	private String drawnTexts() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888));
		tuneView.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 2; i < drawn.getTextHistoryCount(); i++) { // after 低音 and 高音
			texts.append(i > 2 ? " " : "").append(drawn.getDrawnTextEvent(i).text);
		}
		return texts.toString();
	}

	@Test
	public void showsPitchAndStringOfTheFedTone() throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Amplitude 8000 is far above the analyzer's quiet limit, and the read always
					// fills the whole request.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * tone * sample++ / 44100));
				}
				return size;
			}
		});
		showTab(1);
		tuneView = (TuneView) activity.findViewById(R.id.tune_view);

		play(110);
		assertShows(110, 1, R.id.string5);
		assertTrue(drawnTexts(), drawnTexts().matches("A 音准:(99|100)% 音频:110\\.00"));
		// 82.4 Hz is nearest the low E, string 6, and 196 Hz is G, string 3.
		play(82.4);
		assertShows(82.4, 1, R.id.string6);
		play(196);
		assertShows(196, 1, R.id.string3);

		((Spinner) activity.findViewById(R.id.tuningSelector)).setSelection(1); // Drop D
		idle();
		// In Drop D the lowest string is D at 73.42 Hz, so 73.4 maps to string 6.
		play(73.4);
		assertShows(73.4, 1, R.id.string6);

		play(0); // silence changes nothing
		assertShows(73.4, 1, R.id.string6);

		// Turning automatic choice off and picking string 5 fixes the string. So 220 Hz, an octave
		// above its 110 Hz, stays on string 5, and samp reads 2.
		activity.findViewById(R.id.tunerautobox).performClick();
		activity.findViewById(R.id.string5).performClick();
		play(220);
		assertShows(220, 2, R.id.string5);

		toBackgroundAndBack(); // the tuner listens again on return
		play(110);
		assertShows(110, 1, R.id.string5);

		showTab(0);
		// The analyzer thread must have ended once the tuner tab is left.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse(t.getName().equals("SoundAnalyzer"));
		}
	}

	/** The microphone can't be opened (another app holds it): the tab shows, and leaving it works. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		@Implementation
		protected int getState() {
			return AudioRecord.STATE_UNINITIALIZED;
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void busyMicrophoneLeavesTheTabUsable() {
		showTab(1);
		showTab(0);
		assertEquals("tab1", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
