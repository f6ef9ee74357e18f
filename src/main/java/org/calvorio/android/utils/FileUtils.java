/*
 * Builds the app's folders under external storage and estimates audio durations from file contents
 * or size. init creates the folders that getRecorderPath points to.
 */
package org.calvorio.android.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils
{
	public static final String ROOT_PATH="/yhjtp";
	public static final String RECORDER_PATH="/recorder";
	public static void init()
	{
		String yhjtpPath=Environment.getExternalStorageDirectory()+ROOT_PATH;
		File yhjtpfolder=new File(yhjtpPath);
		// mkdir, not mkdirs, so the root must be created before the recorder folder; the results
		// are ignored.
		yhjtpfolder.mkdir();
		String recorderPath=yhjtpPath+RECORDER_PATH;
		File recorderfolder=new File(recorderPath);
		recorderfolder.mkdir();
	}
	public static String getSavePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()+ROOT_PATH;
	}
	public static String getRecorderPath()
	{
		return getSavePath()+RECORDER_PATH;
	}
	/** 
     * 计算amr文件的时长：逐帧读取帧头累加帧数，每帧按20计；
     * 读取失败时按平均帧长650估算
     */  
	  public static long getAmrDuration(File file) throws IOException  
	{  
	    long duration = -1;  
	    // packedPos is masked to 0..15, so any header byte indexes inside this 16-entry table.
	    int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };  
	    RandomAccessFile randomAccessFile = null;  
	    try  
	    {  
	      randomAccessFile = new RandomAccessFile(file, "r");  
	      long length = file.length();// 文件的长度  
	      // Scanning starts after the first 6 bytes; a file of 6 bytes or fewer skips the loop and
	      // returns 0.
	      int pos = 6;// 设置初始位置  
	      int frameCount = 0;// 初始帧数  
	      int packedPos = -1;  
	      byte[] datas = new byte[1];// 初始数据值  
	      while (pos < length)  
	      {  
	        randomAccessFile.seek(pos);  
	        if (randomAccessFile.read(datas, 0, 1) != 1)  
	        {  
	          // If a read comes up short, the size estimate is used instead, e.g. 6506 bytes gives
	          // (6506-6)/650 = 10.
	          return length > 0 ? ((length - 6) / 650) : 0;  
	        }  
	        packedPos = (datas[0] >> 3) & 0x0F;  
	        // Each header advances pos by its table entry plus one, e.g. index 0 moves 13 bytes.
	        pos += packedSize[packedPos] + 1;  
	        frameCount++;  
	      }  
	      duration = frameCount * 20;// 帧数*20  
	    }  
	    finally  
	    {  
	      if (randomAccessFile != null)  
	      {  
	        randomAccessFile.close();  
	      }  
	    }  
	    return duration;  
	}
	public static long getWAVDuration(File file)
	{
		// Integer division: 132300 bytes gives 1, and anything under 88200 bytes shows 0.
		return file.length() / 88200;
	}
}
