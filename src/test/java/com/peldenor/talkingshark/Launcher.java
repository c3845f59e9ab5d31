package com.peldenor.talkingshark;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start, with Robolectric as its host: does the host's part and starts MainActivity as
 * Android's launcher would, runs the clock at about real speed for -Dseconds (default 12), writes
 * a screenshot of the window to target/screen.png, then pauses and destroys the activity. Media
 * lasts one second.
 * With -Dmic=FILE.wav (16-bit mono PCM at 44100 Hz) the microphone gives that file's samples once,
 * then silence; without it the microphone is silent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		String mic = System.getProperty("mic");
		if (mic != null)
		{
			byte[] wav = Files.readAllBytes(new File(mic).toPath());
			ByteBuffer samples = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
			{
				@Override
				public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking)
				{
					for (int i = 0; i < size; i++)
					{
						audioData[offset + i] = samples.remaining() > 1 ? samples.getShort() : 0;
					}
					return size;
				}
			});
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (long ms = Long.getLong("seconds", 12) * 1000; ms > 0; ms -= 10)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		View window = controller.get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().destroy();
	}
}
