package com.ralvinia.core;

/**
 * One frame of an animation: a JPEG asset named without ".jpg" and how long it shows, in ms.
 */
public class AnimSingleFrame 
{
	private String fileName;
	private int duration;

	public AnimSingleFrame(String fileName,int duration)
	{
		this.fileName=fileName;
		this.duration=duration;
	}

	public String getFileName() {
		return fileName;
	}

	public int getDuration() {
		return duration;
	}
}
