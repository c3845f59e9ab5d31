/*
 * Holds one MediaPlayer built from a file path or a raw resource, and start() runs the player's
 * start on a new thread. If MediaPlayer.create fails and returns null, run and stopPlay do
 * nothing.
 */
package com.ralvinia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class PlayRecordedAudio extends Thread
{
    MediaPlayer mediaPlayer;
    private String path;
    
    float volume = 1.0f;
    boolean plays = false, loaded = false;
    float actVolume, maxVolume;
    
    
    public PlayRecordedAudio(String path,MediaPlayer.OnCompletionListener onCompletionListener,Context act)
    {
    	this.path=path;
    	mediaPlayer= MediaPlayer.create(act, Uri.parse(path));
    	
    	if(onCompletionListener!=null && mediaPlayer!=null)
    	{
    		mediaPlayer.setOnCompletionListener(onCompletionListener);
    	}    		
    }
    

	public PlayRecordedAudio(int soundId, Context act,MediaPlayer.OnCompletionListener onCompletionListener)
	{
		mediaPlayer=MediaPlayer.create(act, soundId);
		if(mediaPlayer!=null)
		{
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		}    	
	}
	
    /**
     * Synchronized with run; it releases a non-null player and nulls the field, so repeated calls
     * are harmless.
     */
    public synchronized void stopPlay()
    {
    	if (mediaPlayer != null)
    	{

    		if ( mediaPlayer.isPlaying() )
    		{
    			
    			mediaPlayer.stop();
			}
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
	
	@Override
	public synchronized void run() 
	{
		if(mediaPlayer!=null)
		{
			mediaPlayer.start();
		}
	}
}
