/*
 * Three callbacks through which a recorder reports recording and voice-playback events.
 */
package com.ralvinia.core;

public interface ISoundDetectorListener 
{
	public void startVoicePlayAnimation();
	public void endPlayVoice();
	public void recordingStarted();
}
