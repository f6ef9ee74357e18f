/*
 * Wraps one recording file as a list item: create stores the file, and both the row's name and the
 * file come straight from it.
 */
package org.calvorio.adapter;

import java.io.File;

/**
 * 录音文件：列表中的一项
 */
public class RecorderFile
{
	private File file;

	private RecorderFile(File file)
	{
		this.file = file;
	}

	public static RecorderFile create(File file)
	{
		return new RecorderFile(file);
	}

	/** 列表中显示的名称 */
	public String getName()
	{
		return file.getName();
	}

	public File getFile()
	{
		return file;
	}
}
