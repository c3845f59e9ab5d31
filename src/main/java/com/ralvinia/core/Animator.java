/*
 * Plays one SingleAnimation frame by frame into an ImageView, decoding each frame's "<name>.jpg"
 * asset on a background thread while the previous frame is shown. A Handler runnable waits for
 * that loader, shows its drawable, reposts itself and starts the next load. The first run starts
 * the sound and calls animationStarted, and a run after cancelAnimation calls animationStopped.
 * The run after the last frame stops the sound, drops every reference and calls animationFinished.
 * The listener must be set before playAnimation, because it is called without a null check.
 */
package com.ralvinia.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Animator implements MediaPlayer.OnCompletionListener 
{
	PlayMusic playMusic;
	SingleAnimation animation;
	Context appContext;
	ImageView imageView;		
	Drawable d1,d;
	Vector<AnimSingleFrame> frames;
	boolean playAnimation;	
	private XmlResourceParser xmlParser;
	TKAnimationListener animationListener;
	Thread t;
	Handler handler;
	int index;
	boolean drawTrues=true;
	/**
	 * This is static, so all animators share it: every frame waits its duration minus this value,
	 * so a 100 ms frame waits 70 ms.
	 */
	static int animDelayCounter=30;
		
	public Animator(SingleAnimation animation,Context activ,ImageView imgView)
	{
		this.animation =animation;
		appContext=activ;
		imageView=imgView;
		setSound(animation.getPlayMusic());
		frames =animation.getFrames();
	}
	
	public TKAnimationListener getAnimationListener() {
		return animationListener;
	}

	public void setAnimationListener(TKAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public void setAnimator(SingleAnimation animation,Context activ,ImageView imgView)
	{
		this.animation =animation;
		appContext=activ;
		imageView=imgView;
		setSound(animation.getPlayMusic());
		frames =animation.getFrames();
	}
	
	public void setSound(PlayMusic play)
	{	
		playMusic=play;		
	}
	
	
	public void cancelAnimation()
	{
		if(playMusic!=null)
		{
			playMusic.stopSound();
		}		
		playAnimation=false;
		// The pending frame is dropped, so a cancelled animation neither shows another frame nor
		// restarts the idle timer through animationStopped.
		handler.removeCallbacksAndMessages(null);
	}
	
	public void playAnimation()
	{	
		playAnimation=true;
		index=0;
		loadImagefromAssets(frames.elementAt(index).getFileName());
		handler = new Handler();
	       handler.postDelayed(new Runnable() 
	       { 
	        public void run() 
	        {
	        	// wait for the loader thread, which sets d and index
	        	try
	        	{
	        		if(t!=null) t.join();
	        	}
	        	catch (InterruptedException e)
	        	{
	        	}
	        	imageView.setImageDrawable(d);
	        	// index is 1 only on the run that shows frame 0, so the sound and animationStarted
	        	// fire once per playback.
	        	if(index==1 && playMusic!=null)
	        	{
	        		playMusic.playSound(Animator.this);
	        		animationListener.animationStarted();
	        	}
	        	else if(index==1)
	        	{
	        		animationListener.animationStarted();
	        	}
	        	
	        	// With 3 frames, the runs show frames 0, 1 and 2; after the third run index is 3
	        	// and the finish branch runs.
	        	if(index<frames.size()  && playAnimation )
	        	{
	        		System.gc();
					handler.postDelayed(this, frames.elementAt(index).getDuration()-animDelayCounter);
	        		// load the next frame in the background while the current one is shown
	        		t=new Thread(new Runnable() 
	        		{    
	                    public void run() 
	                    {
	                          loadImagefromAssets(frames.elementAt(index++).getFileName());
	                    }
	                });
	        		t.start();
	        	}
	        	else if(!playAnimation)
	        	{
	        		animationListener.animationStopped();
	        	}	                
	            else
	            {                	
	            	if(playMusic!=null)
	            	{
	            		playMusic.stopSound();
	            	}            	
	            	// Nothing reposts after this point, so the runnable ends and the animator no
	            	// longer holds the view, context or frames.
	            	animation=null;
	            	appContext=null;
	            	imageView=null;
	            	playMusic=null;
	            	frames=null;
	            	animationListener.animationFinished();
	            	d=null;
	            	System.gc();
	            }
	        }
	      }, frames.elementAt(index++).getDuration()-animDelayCounter);
	}
	
/**
 * If the asset is missing, d keeps the previous drawable, so the earlier frame is shown again.
 */
private void loadImagefromAssets(String fileName)    
	{
        try 
        {
             InputStream stream = appContext.getAssets().open(fileName+".jpg");
             d = Drawable.createFromStream(stream, null);
             stream.close();
        } 
        
        catch (IOException ex)
        {
            return;
        }
    }
@Override
public void onCompletion(MediaPlayer mp) 
{
	 // Adds ten milliseconds for each frame not yet loaded, but only when the shared counter is
	 // zero; with 5 frames and index 2 it becomes 30.
	 if(animDelayCounter==0)
	 {
		 animDelayCounter+=(frames.size()-index)*10;
	 }
}
}
