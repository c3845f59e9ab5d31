package com.smp.soundtouchandroid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for the SoundTouch library's file writer, a native library that can't be had here.
 * It reads a 16-bit mono PCM WAV and re-renders it with its pitch shifted by the given semitones:
 * Hann-windowed grains, each read from the input at the pitch ratio, are overlap-added at half a
 * grain apart, so tempo 1.0 keeps the length; each grain starts where the input best matches the
 * continuation of the grain before, so that they join in phase. The result is written as a WAV of
 * the same format.
 */
public class SoundStreamFileWriter implements Runnable
{
	public interface FileWritingListener
	{
		void onProgressChanged(int track, double currentPercentage, long position);

		void onTrackEnd(int track);

		void onExceptionThrown(String message);

		void onFinishedWriting(boolean success);
	}

	private static final int GRAIN = 2048;
	private static final int SEARCH = 512;

	private final AudioFormat format;
	private final short[] input;
	private final File outFile;
	private final float tempo;
	private final double pitchRatio;
	private final CountDownLatch started = new CountDownLatch(1);
	private FileWritingListener fileWritingListener;

	public SoundStreamFileWriter(int id, String inFile, String outFile, float tempo, float pitchSemitones) throws IOException
	{
		try
		{
			AudioInputStream in = AudioSystem.getAudioInputStream(new File(inFile));
			format = in.getFormat();
			byte[] bytes = in.readAllBytes();
			in.close();
			input = new short[bytes.length / 2];
			ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(input);
		}
		catch (UnsupportedAudioFileException e)
		{
			throw new IOException(e);
		}
		this.outFile = new File(outFile);
		this.tempo = tempo;
		pitchRatio = Math.pow(2, pitchSemitones / 12.0);
	}

	public void setFileWritingListener(FileWritingListener fileWritingListener)
	{
		this.fileWritingListener = fileWritingListener;
	}

	/** Lets run() go. */
	public void start()
	{
		started.countDown();
	}

	@Override
	public void run()
	{
		try
		{
			started.await();
			int length = (int) (input.length / tempo);
			double[] mixed = new double[length];
			double previous = -GRAIN / 2 * pitchRatio;
			for (int at = 0; at < length; at += GRAIN / 2)
			{
				previous = alignedStart(at * tempo, previous + GRAIN / 2 * pitchRatio);
				for (int j = 0; j < GRAIN && at + j < length; j++)
				{
					double from = previous + j * pitchRatio;
					int i = (int) from;
					if (i + 1 < input.length)
					{
						double sample = input[i] + (from - i) * (input[i + 1] - input[i]);
						mixed[at + j] += sample * 0.5 * (1 - Math.cos(2 * Math.PI * j / GRAIN));
					}
				}
			}
			ByteBuffer out = ByteBuffer.allocate(2 * length).order(ByteOrder.LITTLE_ENDIAN);
			for (double sample : mixed)
			{
				out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample))));
			}
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(out.array()), format, length),
					AudioFileFormat.Type.WAVE, outFile);
			fileWritingListener.onFinishedWriting(true);
		}
		catch (Exception e)
		{
			fileWritingListener.onExceptionThrown(e.toString());
			fileWritingListener.onFinishedWriting(false);
		}
	}

	/** The input position near natural whose samples best match those at continuation. */
	private int alignedStart(double natural, double continuation)
	{
		int best = (int) natural;
		double most = Double.NEGATIVE_INFINITY;
		for (int start = Math.max(0, best - SEARCH); start <= natural + SEARCH; start++)
		{
			double match = 0;
			for (int m = 0; m < SEARCH && start + m < input.length && continuation + m < input.length; m++)
			{
				match += input[start + m] * input[(int) continuation + m];
			}
			if (match > most)
			{
				most = match;
				best = start;
			}
		}
		return best;
	}
}
