/*
 * Reads two raw animations through a Robolectric application context and checks the parsed frames
 * and sound.
 */
package com.ralvinia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldenor.talkingshark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleAnimationTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsFramesInOrderWithDurationsAndOptionalSound()
	{
		SingleAnimation fish = new SingleAnimation();
		fish.readAnimation(R.raw.fish, context);
		// Each frame is joined as name:duration, so order, names and the 150 ms durations are
		// checked in one comparison; face has three frames and no sound tag, so its PlayMusic
		// stays null.
		String names = "";
		for (AnimSingleFrame frame : fish.getFrames())
		{
			names += frame.getFileName() + ":" + frame.getDuration() + " ";
		}
		assertEquals("fish1:150 fish2:150 rest:150 ", names);
		assertNotNull(fish.getPlayMusic());

		SingleAnimation face = new SingleAnimation();
		face.readAnimation(R.raw.face, context);
		assertEquals(3, face.getFrames().size());
		assertNull(face.getPlayMusic());
	}
}
