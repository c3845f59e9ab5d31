/*
 * Drives MainActivity under Robolectric, as a MainTalkingActivity, and checks its screens,
 * animations, ads, idle timer and voice replay. Each test gets a fresh activity from start, in
 * which every MediaPlayer lasts 1000 ms and the newest one is kept in player. The helpers advance
 * the main looper in 10 ms steps, tap a view's centre and compare the shown image with an asset or
 * a drawable. Voice tests script the microphone through RecordNPlayTest.microphone.
 */
package com.ralvinia.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldenor.talkingshark.MainActivity;
import com.peldenor.talkingshark.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTalkingActivityTest
{
	private ActivityController<MainActivity> controller;
	private MainTalkingActivity activity;
	private MediaPlayer player;

	@Before
	public void start()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Only the most recently created player is kept, so a test copies it before a later sound
		// can replace it.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void leave()
	{
		controller.pause().stop().destroy();
	}

	/**
	 * Each 10 ms of looper time also sleeps 2 ms of real time, so the recorder's thread can read
	 * and post between steps; any ms from 1 to 10 still runs one step.
	 */
	private void run(long ms) throws InterruptedException
	{
		for (; ms > 0; ms -= 10)
		{
			Thread.sleep(2);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private void tap(int id)
	{
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private void touch(float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
		shadowOf(getMainLooper()).idle();
	}

	private boolean shows(String asset) throws Exception
	{
		Drawable shown = activity.animationImage.getDrawable();
		// Decodes the asset afresh and compares pixels with sameAs, so a drawable that is not a
		// BitmapDrawable never matches.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap()
				.sameAs(BitmapFactory.decodeStream(activity.getAssets().open(asset + ".jpg")));
	}

	private boolean shows(int drawable)
	{
		Drawable shown = activity.animationImage.getDrawable();
		return shown != null && shadowOf(shown).getCreatedFromResId() == drawable;
	}

	@Test
	public void startShowsIdleWithAdsAndAnimations() throws Exception
	{
		assertTrue(shows(R.drawable.idle));
		assertEquals("Ad", activity.mAdView.getText().toString());
		assertTrue(activity.mInterstitial.isLoaded());
		// combinedAnimations is private, so it is read by reflection; a key is expected for each
		// tagged view and for "0".
		java.lang.reflect.Field field = MainTalkingActivity.class.getDeclaredField("combinedAnimations");
		field.setAccessible(true);
		Map<?, ?> animations = (Map<?, ?>) field.get(activity);
		for (int id : new int[] {R.id.fish, R.id.ball, R.id.mike, R.id.net, R.id.belly_touch, R.id.left_hand,
				R.id.right_hand, R.id.left_foot, R.id.right_foot, R.id.eye_touch})
		{
			assertTrue(animations.containsKey(activity.findViewById(id).getTag()));
		}
		assertTrue(animations.containsKey("0"));
	}

	@Test
	public void toyPlaysFramesAndSoundThenIdleIgnoringBodyTaps() throws Exception
	{
		tap(R.id.fish);
		// fish has three 150 ms frames. So 130 ms in, the first frame is up, at 250 ms the second,
		// and at 400 ms the idle drawable; the belly tap in between must not replace the toy.
		run(130);
		assertTrue(shows("fish1"));
		MediaPlayer sound = player;
		assertTrue(sound.isPlaying());
		tap(R.id.belly_touch);
		run(120);
		assertTrue(shows("fish2"));
		run(150);
		assertTrue(shows(R.drawable.idle));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
	}

	@Test
	public void eachFrameIsLoadedBeforeItIsShown() throws Exception
	{
		tap(R.id.fish);
		// idleFor advances the clock with no real sleep, so each frame must be ready from
		// main-looper work alone.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(shows("fish2"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(120));
		assertTrue(shows(R.drawable.idle));
	}

	@Test
	public void bodyTapPlaysItsAnimation() throws Exception
	{
		tap(R.id.right_hand);
		run(130);
		assertTrue(shows("right_hand1"));
	}

	@Test
	public void idlePlaysAfterTenSecondsWithoutTouch() throws Exception
	{
		run(9500);
		// The touch at 9.5 s restarts the ten-second wait, so 9.5 s later idle still shows. About
		// 10.1 s after the touch, a first frame of either idle animation must be up.
		touch(5, 5);
		run(9500);
		assertTrue(shows(R.drawable.idle));
		run(630);
		assertTrue(shows("idle11") || shows("idle21"));
	}

	@Test
	public void seventhAnimationShowsInterstitialAndLoadsAnother()
	{
		// Six clicks leave the stub's interstitial loaded. The seventh shows it, which unloads it
		// and posts onAdClosed; idling delivers that close, and a new ad is then expected to be
		// loaded.
		for (int i = 0; i < 6; i++)
		{
			activity.findViewById(R.id.ball).performClick();
		}
		assertTrue(activity.mInterstitial.isLoaded());
		activity.findViewById(R.id.ball).performClick();
		assertFalse(activity.mInterstitial.isLoaded());
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.mInterstitial.isLoaded());
	}

	@Test
	public void backgroundStopsAnimationSoundAndTimer() throws Exception
	{
		tap(R.id.net);
		run(130);
		MediaPlayer sound = player;
		// Pausing must release the sound at once. The 11 s run passes the ten-second idle time
		// with no timer set and net1 still shown; resuming brings back idle and a timer.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		run(11000);
		assertNull(activity.idleTimer);
		assertTrue(shows("net1"));
		controller.resume();
		assertTrue(shows(R.drawable.idle));
		assertNotNull(activity.idleTimer);
	}

	/**
	 * Scans 300 to 460 Hz in 1 Hz steps with a single-bin Fourier sum over samples from..to-1. It
	 * returns the frequency of greatest power, or 0 when every power is 0; one second of a 440 Hz
	 * sine peaks at 440.
	 */
	private static double loudestFrequency(short[] samples, int from, int to)
	{
		double best = 0, loudest = 0;
		for (double f = 300; f <= 460; f++)
		{
			double re = 0, im = 0;
			for (int n = from; n < to; n++)
			{
				re += samples[n] * Math.cos(2 * Math.PI * f * n / RecordNPlay.SAMPLE_RATE);
				im += samples[n] * Math.sin(2 * Math.PI * f * n / RecordNPlay.SAMPLE_RATE);
			}
			if (re * re + im * im > loudest)
			{
				loudest = re * re + im * im;
				best = f;
			}
		}
		return best;
	}

	@Test
	public void spokenBurstIsPlayedBackLowerWithSpeakingThenIdle() throws Exception
	{
		int rate = RecordNPlay.SAMPLE_RATE;
		// The microphone is silent except for a 440 Hz sine of amplitude 8000 from 0.5 s to 1.5 s.
		RecordNPlayTest.microphone(n -> n >= rate / 2 && n < rate * 3 / 2 ? (int) (8000 * Math.sin(2 * Math.PI * 440 * n / rate)) : 0, 0);
		boolean listened = false;
		for (int ms = 0; ms < 4000 && !(activity.animationImage.getBackground() instanceof AnimationDrawable); ms += 10)
		{
			run(10);
			listened |= shows(R.drawable.listening);
		}
		assertTrue(listened);
		short[] recorded = RecordNPlayTest.samples(new File(activity.getCacheDir(), "recSound.wav"));
		short[] lower = RecordNPlayTest.samples(new File(activity.getCacheDir(), "recSound1.wav"));
		// One second of burst plus the one second of quiet that ends recording gives about 2.0 s;
		// the shifted copy must match that length within 441 samples.
		assertEquals(2.0, recorded.length / (double) rate, 0.1);
		assertEquals(recorded.length, lower.length, rate / 100);
		assertEquals(440, loudestFrequency(recorded, 0, rate), 2);
		// A shift of -3.5 semitones gives 440 × 2^(-3.5/12) ≈ 359.5 Hz.
		assertEquals(440 * Math.pow(2, -3.5 / 12), loudestFrequency(lower, 0, rate), 3);
		assertTrue(((AnimationDrawable) activity.animationImage.getBackground()).isRunning());
		assertTrue(player.isPlaying());
		run(1100);
		assertTrue(shows(R.drawable.idle));
		assertNotNull(activity.idleTimer);
	}

	@Test
	public void burstBeforeJellyBeanIsPlayedUnchangedThenIdle() throws Exception
	{
		// Setting SDK_INT to API 15 takes the older path: the constant 8000 burst is played as
		// recorded, and no recSound1.wav may appear.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		int rate = RecordNPlay.SAMPLE_RATE;
		RecordNPlayTest.microphone(n -> n >= rate / 2 && n < rate * 3 / 2 ? 8000 : 0, 0);
		run(4500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shows(R.drawable.idle));
		assertFalse(new File(activity.getCacheDir(), "recSound1.wav").exists());
	}

	@Test
	public void unpreparableRecordingIsNotPlayed()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		PlayRecordedAudio audio = new PlayRecordedAudio(activity.getCacheDir() + "/recSound1.wav", activity, activity);
		audio.run();
		audio.stopPlay();
		assertNull(audio.mediaPlayer);
	}

	@Test
	public void hushUnderThresholdRecordsNothing() throws Exception
	{
		// Samples alternate between THRESHOLD-1 and its negative, so every peak is 1999 and
		// recording never starts.
		RecordNPlayTest.microphone(n -> n % 2 == 0 ? RecordNPlay.THRESHOLD - 1 : 1 - RecordNPlay.THRESHOLD, 0);
		run(3000);
		assertTrue(shows(R.drawable.idle));
		assertFalse(new File(activity.getCacheDir(), "recSound.wav").exists());
	}
}
