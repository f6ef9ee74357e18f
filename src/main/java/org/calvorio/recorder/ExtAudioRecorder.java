/*
 * Records the microphone into a WAV file through calls that must come in order. setOutputFile and
 * prepare write a 44-byte header whose sizes are still zero. start runs a reader thread that
 * appends little-endian samples and counts their bytes in payloadSize. stop joins that thread,
 * patches the two size fields and releases the microphone. The volatile recording flag is the only
 * signal between the caller's thread and the reader.
 */
package org.calvorio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音：把麦克风的声音录成 44100Hz 单声道 16位 PCM 的 WAV 文件
 */
public class ExtAudioRecorder
{
	public static final int SAMPLE_RATE = 44100;
	private static final int HEADER_SIZE = 44;

	private AudioRecord audioRecord;
	private RandomAccessFile wavFile;
	private String filePath;
	private Thread readThread;
	private volatile boolean recording;
	/**
	 * Counts the sample bytes written so far; only the reader thread changes it, until stop has
	 * joined that thread.
	 */
	private int payloadSize;

	/**
	 * Only the uncompressed (WAV) recorder exists; the flag names the compressed one that no caller
	 * asks for.
	 */
	public static ExtAudioRecorder getInstanse(boolean compressed)
	{
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path)
	{
		filePath = path;
	}

	/**
	 * 打开麦克风，写入 WAV 文件头（大小待 stop 时填写）
	 */
	public void prepare()
	{
		// The buffer is at least SAMPLE_RATE / 5 = 8820 bytes, which is 4410 16-bit samples or 0.1
		// s, the same amount start reads per call.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try
		{
			wavFile = new RandomAccessFile(filePath, "rw");
			// Truncating the file means a shorter take leaves no old bytes past its end.
			wavFile.setLength(0);
			ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			// The RIFF size starts at 36, the header minus its first 8 bytes, which is right for
			// an empty data chunk; stop rewrites it.
			header.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes());
			header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
			// The byte rate is SAMPLE_RATE * 2 = 88200 and the block align is 2, because each mono
			// sample takes two bytes.
			header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
			header.put("data".getBytes()).putInt(0);
			wavFile.write(header.array());
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot write " + filePath, e);
		}
		payloadSize = 0;
	}

	/**
	 * 开始录音：读取线程把采样追加到文件
	 */
	public void start()
	{
		recording = true;
		audioRecord.startRecording();
		// Each read takes 4410 shorts, 0.1 s of audio, which become 8820 bytes.
		final short[] buffer = new short[SAMPLE_RATE / 10];
		final ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		readThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (recording)
				{
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0)
					{
						bytes.clear();
						// The short view shares the byte buffer's array and its little-endian
						// order, so bytes.array() holds the samples in WAV order. A zero or
						// negative count writes nothing, and the loop reads again.
						bytes.asShortBuffer().put(buffer, 0, read);
						try
						{
							wavFile.write(bytes.array(), 0, read * 2);
							payloadSize += read * 2;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// A write failure ends the loop; stop still joins the thread and
							// patches the sizes for what was written.
							recording = false;
						}
					}
				}
			}
		}, "ExtAudioRecorder");
		readThread.start();
	}

	/**
	 * 停止录音：填写 RIFF 与 data 的大小，释放麦克风
	 */
	public void stop()
	{
		recording = false;
		try
		{
			// Joining first ensures that no read runs on the released AudioRecord and that
			// payloadSize is final.
			readThread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		try
		{
			wavFile.seek(4);
			// writeInt is big-endian, so reverseBytes gives the little-endian field. Offset 4
			// holds the file length minus 8, so 100000 payload bytes give 100036. Offset 40 holds
			// the payload size itself.
			wavFile.writeInt(Integer.reverseBytes(36 + payloadSize));
			wavFile.seek(40);
			wavFile.writeInt(Integer.reverseBytes(payloadSize));
			wavFile.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
