/*
 * Turns the microphone into pitch readings for the tuner. The constructor opens a mono 16-bit
 * AudioRecord or throws. start runs a thread that fills 4096-sample windows and passes each one to
 * analyze, and stop clears running, joins the thread and releases the recorder. analyze is a
 * static YIN estimate: it rejects quiet windows, builds the cumulative mean normalised difference,
 * takes the first dip under THRESHOLD, refines it by parabolic interpolation and converts the
 * period to hertz. Only non-null results reach TunerFragment, and only while running is set.
 */
package org.calvorio.tuner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.calvorio.layout.TunerFragment;

/**
 * 音高分析：在自己的线程里读取麦克风，求出每个采样窗口的音高（YIN 算法），交给调音界面显示
 */
public class SoundAnalyzer
{
	public static final int SAMPLE_RATE = 44100;
	/** 每个分析窗口的采样数 */
	static final int WINDOW = 4096;
	/** 吉他的音域：降调的低音弦到高把位的高音 */
	private static final double MIN_FREQUENCY = 60;
	private static final double MAX_FREQUENCY = 1200;
	/** 均方根低于此值的窗口视为静音，不报告 */
	private static final double MIN_RMS = 150;
	/** YIN 的累计均值归一化差值门限 */
	private static final double THRESHOLD = 0.15;

	public static class AnalyzedSound
	{
		public double frequency;

		AnalyzedSound(double frequency)
		{
			this.frequency = frequency;
		}
	}

	private final AudioRecord audioRecord;
	private Thread thread;
	private volatile boolean running;

	public SoundAnalyzer() throws Exception
	{
		// At least WINDOW * 2 = 8192 bytes, so the buffer holds one whole window of 16-bit
		// samples.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), WINDOW * 2);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The recorder is released before the throw, so a busy microphone leaves nothing open;
		// callers must catch the exception.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			audioRecord.release();
			throw new Exception("cannot open the microphone");
		}
	}

	public void start()
	{
		running = true;
		audioRecord.startRecording();
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				short[] window = new short[WINDOW];
				while (running)
				{
					int filled = 0;
					// A read may return fewer samples than asked, so the window is filled in
					// pieces; a negative count ends the thread.
					while (running && filled < WINDOW)
					{
						int read = audioRecord.read(window, filled, WINDOW - filled);
						if (read < 0)
						{
							return;
						}
						filled += read;
					}
					AnalyzedSound sound = analyze(window);
					TunerFragment tuner = TunerFragment.inst();
					// running is checked again so that no result arrives after stop; the fragment
					// may also be absent.
					if (running && sound != null && tuner != null)
					{
						tuner.updateResult(sound);
					}
				}
			}
		}, "SoundAnalyzer");
		thread.start();
	}

	public void stop()
	{
		running = false;
		try
		{
			// stop must follow start, because thread is assigned only there.
			thread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
	}

	/**
	 * 求一个窗口的音高；太安静或没有音高时返回 null
	 */
	static AnalyzedSound analyze(short[] samples)
	{
		double sumSquares = 0;
		for (short s : samples)
		{
			// short times short is computed in int and is at most 2^30, so it cannot overflow.
			sumSquares += s * s;
		}
		if (Math.sqrt(sumSquares / samples.length) < MIN_RMS)
		{
			return null;
		}
		// minTau = (int) (44100 / 1200) = 36 and maxTau = 44100 / 60 = 735. With 4096 samples,
		// width = 3360, so j + tau reaches at most 3359 + 736 = 4095, the last index. Windows of
		// 736 samples or fewer give width <= 0, every value 1 and no pitch.
		int minTau = (int) (SAMPLE_RATE / MAX_FREQUENCY);
		int maxTau = (int) (SAMPLE_RATE / MIN_FREQUENCY);
		int width = samples.length - maxTau - 1;
		// 累计均值归一化差值函数
		double[] cmnd = new double[maxTau + 2];
		cmnd[0] = 1;
		double runningSum = 0;
		for (int tau = 1; tau <= maxTau + 1; tau++)
		{
			double diff = 0;
			for (int j = 0; j < width; j++)
			{
				double d = samples[j] - samples[j + tau];
				diff += d * d;
			}
			runningSum += diff;
			// A constant window, loud or not, keeps runningSum at 0 and so every value at 1, which
			// never falls under the threshold.
			cmnd[tau] = runningSum == 0 ? 1 : diff * tau / runningSum;
		}
		for (int tau = minTau; tau <= maxTau; tau++)
		{
			if (cmnd[tau] < THRESHOLD)
			{
				// Walks on to the bottom of the dip, never past maxTau; tau + 1 stays inside the
				// array because it was filled up to maxTau + 1.
				while (tau < maxTau && cmnd[tau + 1] < cmnd[tau])
				{
					tau++;
				}
				// 抛物线插值求出更精确的周期
				double a = cmnd[tau - 1], b = cmnd[tau], c = cmnd[tau + 1];
				double denominator = a - 2 * b + c;
				// Example: a = 0.1, b = 0.05 and c = 0.08 give a denominator of 0.08 and a period
				// of tau + 0.02 / 0.16 = tau + 0.125.
				double period = denominator == 0 ? tau : tau + (a - c) / (2 * denominator);
				return new AnalyzedSound(SAMPLE_RATE / period);
			}
		}
		// If no dip falls under the threshold for periods of 36 to 735 samples, there is no pitch,
		// as with noise.
		return null;
	}
}
