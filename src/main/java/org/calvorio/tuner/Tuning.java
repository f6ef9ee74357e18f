/*
 * Builds the six strings of one tuning from MIDI note numbers and picks the string nearest a
 * measured frequency. The constructor turns row id of NOTES into GuitarString objects paired with
 * the radio-button ids in VIEW_IDS, so index 0 is always the lowest string and string6.
 * populateSpinner shows NAMES in the same order, so a spinner position can be passed as the id.
 */
package org.calvorio.tuner;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.calvorio.yhjtp.R;

/**
 * 吉他定弦：每种定弦六根弦的音高，下标 0 是第六弦（最低），下标 5 是第一弦
 */
public class Tuning
{
	/** 选择框中的名称，位置即定弦编号 */
	private static final String[] NAMES = { "标准 EADGBE", "Drop D", "Open G", "DADGAD" };
	/** 各定弦从第六弦到第一弦的 MIDI 音高 */
	private static final int[][] NOTES = { { 40, 45, 50, 55, 59, 64 }, { 38, 45, 50, 55, 59, 64 },
			{ 38, 43, 50, 55, 59, 62 }, { 38, 45, 50, 55, 57, 62 } };
	private static final String[] NOTE_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
	private static final int[] VIEW_IDS = { R.id.string6, R.id.string5, R.id.string4, R.id.string3, R.id.string2,
			R.id.string1 };

	public static class GuitarString
	{
		public final String name;
		public final double freq;
		public final int view_id;

		/**
		 * The frequency follows equal temperament from note 69 at 440 Hz. For example, note 40
		 * gives 440 * 2^(-29/12) = 82.41 Hz and the name NOTE_NAMES[40 % 12] = E.
		 */
		GuitarString(int midiNote, int viewId)
		{
			name = NOTE_NAMES[midiNote % 12];
			freq = 440 * Math.pow(2, (midiNote - 69) / 12.0);
			view_id = viewId;
		}
	}

	private final int tuningId;
	private final GuitarString[] strings = new GuitarString[6];

	public Tuning(int id)
	{
		// id must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		tuningId = id;
		for (int i = 0; i < strings.length; i++)
		{
			strings[i] = new GuitarString(NOTES[id][i], VIEW_IDS[i]);
		}
	}

	public int getTuningId()
	{
		return tuningId;
	}

	public static void populateSpinner(Context context, Spinner spinner)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, NAMES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * 与该频率最接近的弦（按音程，即频率比来比较）
	 */
	public GuitarString getString(double frequency)
	{
		GuitarString nearest = strings[0];
		for (GuitarString s : strings)
		{
			// Comparing absolute log ratios measures the interval. Strict less-than keeps the
			// lower string on a tie. For 190 Hz, |log(190/196)| = 0.031 beats |log(190/146.83)| =
			// 0.258, so G wins.
			if (Math.abs(Math.log(frequency / s.freq)) < Math.abs(Math.log(frequency / nearest.freq)))
			{
				nearest = s;
			}
		}
		return nearest;
	}

	public GuitarString getStringByIndex(int index)
	{
		return strings[index];
	}
}
