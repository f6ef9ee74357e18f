/*
 * Lazily creates one shared instance through inst(), with no synchronization, that wraps an
 * ExtAudioRecorder. startRecorder saves the path and start time, then prepares and starts a
 * recorder, and stop halts it and zeroes the start time. getRecorderTimeStr formats the seconds
 * elapsed since start as hours:minutes:seconds.
 */
package org.calvorio.recorder;

/**
 * 录音管理
 */
public class RecorderManager {
	private static RecorderManager inst;
	ExtAudioRecorder mRecorder = null;
	boolean recordering;
	
	private long startRecorderTime; // 开始录音时间

	private String targetRecorderFilePath; // 录音文件路径

	public static RecorderManager inst() {
		if (inst == null) {
			inst = new RecorderManager();
		}
		return inst;
	}

	public boolean isRecordering() {
		// Reports false until startRecorder has created a recorder, whatever the flag says.
		return mRecorder==null ? false : recordering;
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			recordering = false;
			startRecorderTime=0;
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param targetRecorderFilePath 录音文件路径
	 */
	public void startRecorder(String targetRecorderFilePath) {
		this.targetRecorderFilePath = targetRecorderFilePath;
		startRecorderTime = System.currentTimeMillis();
		mRecorder = ExtAudioRecorder.getInstanse(false);
		mRecorder.setOutputFile(targetRecorderFilePath);
		mRecorder.prepare();
		recordering=true;
		mRecorder.start();
	}

	/**
	 * 录音已持续的时间
	 */
	public String getRecorderTimeStr() {
		int recordersec = (int) ((System.currentTimeMillis() - startRecorderTime) / 1000);
		return calcTimeStr(recordersec);
	}

	/**
	 * 根据秒数计算0时0分0秒
	 * 
	 * @param recordersec
	 */
	public static String calcTimeStr(int recordersec) {
		// Example: 3725 gives hour 1, min (3725-3600)/60 = 2, sec 5, so "01:02:05". Zero or
		// negative input returns the default, and hours are not capped at two digits.
		String time = "00:00:00";
		if (recordersec > 0) {
			int hour = recordersec / 60 / 60;
			int min = (recordersec - hour * 60 * 60) / 60;
			int sec = recordersec % 60;
			time = String.format("%02d:%02d:%02d", hour, min, sec);
		}
		return time;
	}

	public String getTargetRecorderFilePath() {
		return targetRecorderFilePath;
	}
}
