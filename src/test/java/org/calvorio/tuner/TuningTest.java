/*
 * Checks string lookup by pitch interval, and the order and frequencies of each tuning's strings.
 */
package org.calvorio.tuner;

import static org.junit.Assert.assertEquals;

import org.calvorio.yhjtp.R;
import org.junit.Test;

public class TuningTest {

	@Test
	public void nearestStringIsTheOneNearestInPitchInterval() {
		Tuning standard = new Tuning(0);
		// 50 Hz lies below every string, so the lowest, string 6, is nearest.
		assertEquals(R.id.string6, standard.getString(50).view_id);
		// 95.7 Hz is nearer E2 (82.4) in hertz but nearer A2 (110) in pitch
		assertEquals(R.id.string5, standard.getString(95.7).view_id);
		assertEquals(R.id.string3, standard.getString(190).view_id);
		// 1000 Hz lies above every string, so the highest, string 1, is nearest.
		assertEquals(R.id.string1, standard.getString(1000).view_id);
	}

	@Test
	public void indexZeroIsTheLowestStringOfEachTuning() {
		Tuning.GuitarString standardLow = new Tuning(0).getStringByIndex(0);
		assertEquals("E", standardLow.name);
		assertEquals(82.41, standardLow.freq, 0.01);
		assertEquals(R.id.string6, standardLow.view_id);
		Tuning.GuitarString dropD = new Tuning(1).getStringByIndex(0);
		assertEquals("D", dropD.name);
		assertEquals(73.42, dropD.freq, 0.01);
		// Drop D changes only the lowest string, so index 5 is still E.
		assertEquals("E", new Tuning(1).getStringByIndex(5).name);
	}
}
