/*
 * Runs RecordNPlay against a scripted Robolectric microphone and records the listener's callbacks
 * by name, in order. microphone and samples also serve MainTalkingActivityTest. waitFor idles the
 * main looper so that callbacks posted with runOnUiThread arrive.
 */
package com.ralvinia.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordNPlayTest
{
	private static final int RATE = RecordNPlay.SAMPLE_RATE;
	private static final int LOUD = RecordNPlay.THRESHOLD;

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final File recording = new File(activity.getCacheDir(), "recSound.wav");
	private final List<String> calls = new ArrayList<>();
	private final RecordNPlay recorder = new RecordNPlay();

	/** The microphone gives signal(n) as its n-th sample, waiting pause ms before each read. */
	static void microphone(IntUnaryOperator signal, long pause)
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			// The sample index is kept across reads, so the signal continues from one read to the
			// next.
			int at;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
			{
				try
				{
					Thread.sleep(pause);
				}
				catch (InterruptedException e)
				{
					// An interrupted wait reads no samples.
					return 0;
				}
				for (int i = 0; i < size; i++)
				{
					data[offset + i] = (short) signal.applyAsInt(at++);
				}
				return size;
			}
		});
	}

	static short[] samples(File wav) throws IOException
	{
		byte[] bytes = Files.readAllBytes(wav.toPath());
		// Skips the 44-byte header that RecordNPlay writes and reads the rest as little-endian
		// 16-bit samples.
		short[] samples = new short[(bytes.length - 44) / 2];
		ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	private void listen()
	{
		recorder.setActivity(activity);
		recorder.setISoundDetectorListener(new ISoundDetectorListener()
		{
			public void startVoicePlayAnimation()
			{
				calls.add("play");
			}

			public void endPlayVoice()
			{
				calls.add("end");
			}

			public void recordingStarted()
			{
				calls.add("recording");
			}
		});
		recorder.startDetecting();
	}

	private void waitFor(String call) throws InterruptedException
	{
		// Waits at most about 2 s (400 × 5 ms) and returns quietly on timeout, leaving the
		// assertions to fail.
		for (int i = 0; i < 400 && !calls.contains(call); i++)
		{
			Thread.sleep(5);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void recordsFromThresholdUntilASecondOfQuiet() throws Exception
	{
		// 0.5 s just under the threshold, 0.3 s at it, 0.8 s of quiet, 0.3 s loud, then silence
		microphone(n -> (n % 2 == 0 ? 1 : -1) * (n < RATE / 2 ? LOUD - 1 : n < RATE * 8 / 10 || n >= RATE * 16 / 10 && n < RATE * 19 / 10 ? LOUD : 0), 0);
		listen();
		waitFor("play");
		assertEquals(List.of("recording", "play"), calls);
		// Recording starts at 0.5 s. The 0.8 s gap is under a second, so it goes on, and the burst
		// at 1.6 s resets the count. A second of silence then ends it near 2.9 s, about 2.4 s in
		// all.
		assertEquals(2.4, samples(recording).length / (double) RATE, 0.1);
	}

	@Test
	public void stopAllMidRecordingKeepsNothing() throws Exception
	{
		// The 5 ms wait per read keeps the recording going until StopAll, which joins the thread;
		// waiting for play afterwards gives any late callback time to arrive.
		microphone(n -> n % 2 == 0 ? LOUD : -LOUD, 5);
		listen();
		waitFor("recording");
		recorder.StopAll();
		waitFor("play");
		assertEquals(List.of("recording"), calls);
		assertFalse(recording.exists());
	}
}
