package com.ralvinia.core;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Listens on the microphone on a thread of its own. Once the level passes THRESHOLD it records
 * until a second of quiet, counted in samples read, or MAX_SAMPLES, writes recSound.wav (16-bit
 * mono PCM) into the activity's cache folder and reports to the listener on the UI thread.
 */
public class RecordNPlay 
{
	static final int SAMPLE_RATE=44100;
	static final int THRESHOLD=2000;
	static final int MAX_SAMPLES=10*SAMPLE_RATE;
	
	private Activity activity;
	private ISoundDetectorListener soundDetectorListener;
	private volatile boolean running;
	private Thread thread;
	// Reused by each listening thread; only one runs at a time.
	private final ByteBuffer pcm=ByteBuffer.allocate(2*MAX_SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
	
	public void setActivity(Activity activity)
	{
		this.activity=activity;
	}
	
	public void setISoundDetectorListener(ISoundDetectorListener listener)
	{
		soundDetectorListener=listener;
	}
	
	public void startDetecting()
	{
		if(running)
		{
			return;
		}
		running=true;
		thread=new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					detect();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				running=false;
			}
		};
		thread.start();
	}
	
	/**
	 * Stops listening or recording and waits until the microphone is released. What was recorded
	 * so far is dropped.
	 */
	public void StopAll()
	{
		running=false;
		if(thread!=null)
		{
			try 
			{
				thread.join();
			} 
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			thread=null;
		}
	}
	
	private void detect() throws IOException
	{
		int bufferSize=Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord recorder=new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		short[] buffer=new short[1024];
		pcm.clear();
		boolean recording=false;
		int quiet=0;
		recorder.startRecording();
		try
		{
			while(running && quiet<SAMPLE_RATE && pcm.hasRemaining())
			{
				int read=recorder.read(buffer, 0, Math.min(buffer.length, pcm.remaining()/2));
				if(read<0)
				{
					return;
				}
				int peak=0;
				for(int i=0;i<read;i++)
				{
					peak=Math.max(peak, Math.abs(buffer[i]));
				}
				if(!recording && peak>=THRESHOLD)
				{
					recording=true;
					post(false);
				}
				if(recording)
				{
					pcm.asShortBuffer().put(buffer, 0, read);
					pcm.position(pcm.position()+2*read);
					quiet=peak<THRESHOLD ? quiet+read : 0;
				}
			}
		}
		finally
		{
			recorder.stop();
			recorder.release();
		}
		if(recording && running)
		{
			writeWav(new File(activity.getCacheDir(), "recSound.wav"), pcm.array(), pcm.position());
			post(true);
		}
	}
	
	private void post(final boolean recorded)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(recorded)
				{
					soundDetectorListener.startVoicePlayAnimation();
				}
				else
				{
					soundDetectorListener.recordingStarted();
				}
			}
		});
	}
	
	private static void writeWav(File file, byte[] data, int length) throws IOException
	{
		ByteBuffer header=ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36+length).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short)1).putShort((short)1).putInt(SAMPLE_RATE).putInt(2*SAMPLE_RATE)
			.putShort((short)2).putShort((short)16).put("data".getBytes()).putInt(length);
		FileOutputStream out=new FileOutputStream(file);
		try
		{
			out.write(header.array());
			out.write(data, 0, length);
		}
		finally
		{
			out.close();
		}
	}
}
