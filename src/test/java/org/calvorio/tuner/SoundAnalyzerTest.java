/*
 * Checks analyze directly on synthetic windows. String-like tones across the guitar range must
 * come back within 0.2 percent, while silence, a quiet tone and random noise must give no pitch.
 */
package org.calvorio.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

public class SoundAnalyzerTest {

	/** A string-like tone: the fundamental with two strong overtones. */
	private static short[] tone(double hz, double amplitude) {
		short[] window = new short[SoundAnalyzer.WINDOW];
		for (int i = 0; i < window.length; i++) {
			double t = 2 * Math.PI * hz * i / SoundAnalyzer.SAMPLE_RATE;
			// Dividing by 2.2 = 1 + 0.7 + 0.5 keeps the peak within the amplitude, so 10000 stays
			// in short range; the RMS is about 0.42 times the amplitude.
			window[i] = (short) (amplitude * (Math.sin(t) + 0.7 * Math.sin(2 * t) + 0.5 * Math.sin(3 * t)) / 2.2);
		}
		return window;
	}

	@Test
	public void findsThePitchOfTonesOverTheGuitarsRange() {
		for (double hz : new double[] { 73.42, 110, 246.94, 659.26, 1100 }) {
			assertEquals(hz, SoundAnalyzer.analyze(tone(hz, 10000)).frequency, hz * 0.002);
		}
	}

	@Test
	public void reportsNoPitchForSilenceQuietOrNoise() {
		assertNull(SoundAnalyzer.analyze(new short[SoundAnalyzer.WINDOW]));
		// Amplitude 100 gives an RMS of about 42, under the limit of 150.
		assertNull(SoundAnalyzer.analyze(tone(110, 100)));
		short[] noise = new short[SoundAnalyzer.WINDOW];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++) {
			// Loud random samples pass the RMS check but have no period, so no dip falls under the
			// threshold.
			noise[i] = (short) random.nextInt(20000);
		}
		assertNull(SoundAnalyzer.analyze(noise));
	}
}
