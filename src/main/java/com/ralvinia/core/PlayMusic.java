package com.ralvinia.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Wraps a raw sound resource. Each playSound ends the previous player and creates a new one, and
 * stopSound ends the most recent one.
 */
public class PlayMusic
{
	float volume;
	Context context;
	PlayRecordedAudio playMusic;
	private int soundID;    
    boolean plays = false, loaded = false;
    float actVolume, maxVolume;
    int stopID=0;
    private String filePath;

    public PlayMusic(float vol,int soundid,Context act)
    {
    	this.context=act;
    	soundID=soundid;
    	loaded=true;    	
    }
    
    public void playSound(MediaPlayer.OnCompletionListener completionListener)
    {    	
    	if(loaded)
		{
    		stopSound();
    		playMusic = new PlayRecordedAudio(soundID,context,completionListener);    	
    		playMusic.start();    		    		
		}    	    	
    }
    
    public void stopSound()
    {    	
    	if(playMusic!=null)
    	{
    		playMusic.stopPlay();
    	}
    }
}
