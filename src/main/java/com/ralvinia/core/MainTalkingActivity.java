/*
 * Base activity for a talking character: it loads tagged animations from the raw XML resource
 * "animationsinfo", plays them on taps and when idle, and runs a record-and-replay voice loop
 * through RecordNPlay. A ten-second CountDownTimer with one-second ticks drives idling: one tick
 * starts sound detection, and when it finishes it plays animation "0" and reschedules itself. User
 * interaction and the animation and voice callbacks cancel and restart that timer. After
 * recordingStarted, startVoicePlayAnimation renders recSound.wav into recSound1.wav on API 16 and
 * above, onFinishedWriting plays it, and playback completion reaches endPlayVoice. Subclasses must
 * assign animationImage and mInterstitial before onResume runs.
 */
package com.ralvinia.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import come.talkingapps.dataobjects.Animation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainTalkingActivity extends Activity  implements TKAnimationListener,ISoundDetectorListener,SoundStreamFileWriter.FileWritingListener,MediaPlayer.OnCompletionListener
{

	//play Recorded Audio File
	PlayRecordedAudio playMusic;
	
	//button sounds
	PlayMusic[] buttonsSound;
	
    //Animator 
	private Animator animator;
	
	//Application Context
	private Context appContext;
	
	//Thread used for internal thread working
	Thread thread;
	
	//Countdown timer for idle
	CountDownTimer idleTimer;
	
	//Image view hosting all animations.
	protected ImageView animationImage;
	
	//regular animation buttons.
	protected Button buttons[];
	
	//Animated buttons.
	protected Button aniButtons[];
	
	//Counts played animations between interstitial ads
	private int adCounter = 0;
	
	//load animation list from XML.
	private HashMap<String, Animation> combinedAnimations = new HashMap<String, Animation>();

	   
	boolean inRecordingMode;
	
	//Record and play recorded file object .
	private RecordNPlay recordnPlay	=new RecordNPlay();
		
	AudioManager audioManager;
	float maxVolume, actVolume, volume;

	 int index=1;
	
	/**
	 * The subclass sets this, and it is passed as the last argument to SoundStreamFileWriter when
	 * the recording is re-rendered.
	 */
	protected float soundPitch;
	
	protected InterstitialAd mInterstitial;
	
	//banner ad view
	protected AdView mAdView;
	
	//Program variables
	int detection=0;
	int detectionStartValue=0;
    /**
     * Idle drawable, loaded once in animationFinished and reused by endPlayVoice to restore the
     * still image.
     */
    Drawable d;
	Vector<Drawable> drawables=new Vector<Drawable>();	
	boolean playIdleAnimation=true;
	/**
	 * True while an animation with a tag below 20 plays; onClick then accepts only tags up to 20,
	 * so during tag 5 a tap on tag 25 is ignored but a tap on tag 15 restarts playback.
	 */
	boolean isPlaybuttonAnim=false;
	/**
	 * Set in onFinishedWriting while recSound1.wav plays with the speaking animation;
	 * stopEverything uses it to decide whether both need stopping.
	 */
	boolean isSpeaking = false;
	AnimationDrawable speakingAnim;
	AnimationDrawable animationDrawable;
	
	//IDLE timer
	long idleTimeValue=10000L;
	long countDownInterval=1000L;
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (mAdView != null)
		{
			mAdView.destroy();
		}    	
		cancelIdleTimer();
		stopEverything();	
	}
	
	@Override
    protected void onResume() 
	{
	    super.onResume();
	    // Resume the AdView.
	    if (mAdView != null) 
	    {
	    	mAdView.resume();
	    }
	    // Resets the screen to the idle image and restarts the idle timer with detection from the
	    // second tick, cancelling the timer that onCreate started.
	    animationFinished();
	    // Each closed interstitial triggers a new load, so a later displayInterstitial has an ad
	    // ready.
	    mInterstitial.setAdListener(new AdListener() 
        {
            @Override
            public void onAdClosed() 
            {
            	requestNewInterstitial();
            }
        });
    }
	
	@Override
	protected void onPause() 	
	{
		super.onPause();
	{
		if (mAdView != null) 
		{
			mAdView.pause();
		}		
		// Cancelling the timer keeps idle animations and detection from starting while paused;
		// onResume schedules it again.
		cancelIdleTimer();
		stopEverything();	
	}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, which is why subclasses call
		// super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);				
		appContext=this.getApplicationContext();
                
        readAnimationsInfo();
      //set the activity context needed for recording and player
        recordnPlay.setActivity(this);
        
        recordnPlay.setISoundDetectorListener(this);
        
        scheduleIdleTimer();
	}
	


	private void requestNewInterstitial() 
	{
		AdRequest adRequest = new AdRequest.Builder().build();		
        mInterstitial.loadAd(adRequest);
    }

	public void displayInterstitial() 
	{
        // If no ad has loaded, nothing is shown; playAnimation has already reset adCounter, so
        // that turn passes without an ad.
        if (mInterstitial.isLoaded()) 
        {
        	mInterstitial.show();
        }
    }

	public void cancelIdleTimer()
	{
		if(idleTimer!=null)
		{	
			idleTimer.cancel();
			idleTimer=null;
		}
	}
	
	public void scheduleIdleTimer()
	{
		playIdleAnimation=true;
		detection=0;
		// This replaces idleTimer without cancelling it, so callers cancel first to keep two
		// timers from running.
		idleTimer=new CountDownTimer(idleTimeValue,countDownInterval)
		{
			public void onTick(long millisUntilFinished) 
			{
				// Detection starts on the tick whose count equals detectionStartValue. That is the
				// first tick at 0, and the second tick after any animation or voice reply has
				// finished.
				if(detection++==detectionStartValue)
				{
					recordnPlay.startDetecting();
				}
			}
			
			public void onFinish() 
			{
				// Plays idle animation "0" and stops the recorder, but only when playIdleAnimation
				// is set.
				if(playIdleAnimation)
				{
					playAnimation("0");
					recordnPlay.StopAll();
				}
				// Rescheduling makes the idle cycle repeat every ten seconds until something
				// cancels it.
				scheduleIdleTimer();
			}
		};
		idleTimer.start();
	}
	
	
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Any touch restarts the full ten-second countdown and resets the tick count used for
		// detection.
		cancelIdleTimer();		
		scheduleIdleTimer();
	}
	
	public void StopAll()
	{
		
	}
	
	/**
	 * Each <animation> element becomes an Animation keyed by the text of its <tag>. Each
	 * <animationitem> names a raw resource by its text before the first dot, so "jump.xml" loads
	 * raw resource "jump". text holds the last TEXT event and is read when the matching end tag
	 * arrives. A repeated tag replaces the earlier map entry, and any caught exception ends
	 * parsing, keeping the entries added so far.
	 */
	public void readAnimationsInfo()
	{
		Animation animation=null;
		String text=null;
		try
		{		      
		      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		      factory.setNamespaceAware(true);
		      XmlPullParser xpp = factory.newPullParser();
				int resID = appContext.getResources().getIdentifier("animationsinfo", "raw", appContext.getPackageName());
				InputStream inputStream =  appContext.getResources().openRawResource(resID);
				xpp.setInput( inputStream, null );	  
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{					
					if(eventType == XmlPullParser.START_TAG)
					{
						if(xpp.getName().equals("animation"))
						{
							animation = new Animation();
						}						
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						if(xpp.getName().equals("tag"))
						{
							animation.setAnimationTag(text);
						}
						else if (xpp.getName().equals("animationitem")) 
						{
							SingleAnimation singleAnimation=new SingleAnimation();							
							int aid = appContext.getResources().getIdentifier(text.split("\\.")[0], "raw", appContext.getPackageName());
							Log.i("Animation Name -------------------------------->",text.split("\\.")[0]);
							singleAnimation.readAnimation(aid,getApplicationContext());
							animation.addAnimation(singleAnimation);
						}
						else if(xpp.getName().equals("animation"))
						{
							combinedAnimations.put(animation.getAnimationTag(), animation);
						}
						
					}
					else if(eventType == XmlPullParser.TEXT)
					{
						text = xpp.getText();
					}					
					eventType = xpp.next();
				}
				inputStream.close();
		
		} 
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
	}
	
	public void playAnimation(String tag)
	{		
		
		// Everything current is stopped first, so a new animation cuts off any running animation,
		// voice replay or recording.
		stopEverything();		
		// Every seventh call resets the counter and offers an interstitial: calls 1 to 6 only
		// count, and call 7 shows one if it has loaded.
		adCounter++;    
	    // The tag must be a number and a key of combinedAnimations; a non-numeric tag makes
	    // parseInt throw.
	    if(Integer.parseInt(tag) < 20)		    
	    {
	    	isPlaybuttonAnim = true;
	    }else
	    {
	    	isPlaybuttonAnim = false;
	    }
	    if(adCounter >= 7)	    
	    {
	    	adCounter = 0;	    	
	    	displayInterstitial();	    	
	    }
		int animIndex=0;
		Animation animtoPlay=combinedAnimations.get(tag);
		Vector<SingleAnimation> animations=animtoPlay.getAnimations();
		if(animations.size()>1)
		{
			Random r = new Random();
			animIndex=r.nextInt(animations.size());
		}			
		if(animator!=null)
		{
			animator=null;
		}
			System.gc();			
		animator =new Animator(animations.elementAt(animIndex), appContext, animationImage);
		animator.setAnimationListener(this);		
		animator.playAnimation();
	}

	public void onClick(View btnView)
	{
		 // The tag comes from the view's tag attribute; views without one are ignored.
		 String tag=(String)btnView.getTag();
		 if(tag!=null)
		 {
		 if(!isPlaybuttonAnim || Integer.parseInt(tag) <= 20)
		 {
			playAnimation(tag);
		 }}
	}

    
	@Override
	public void animationStarted() 
	{
		// A running animation cancels the idle timer, so neither the idle animation nor detection
		// interrupts it.
		cancelIdleTimer();		
	}	
	

	@Override
	public void animationStopped()
	{
		cancelIdleTimer();		
		scheduleIdleTimer();
	}
	
	@Override
	public void animationFinished()
	{
		cancelIdleTimer();		
		scheduleIdleTimer();
		detectionStartValue=1;
		isPlaybuttonAnim = false;
		 if(d==null)
		 {
			 d = appContext.getResources().getDrawable(appContext.getResources().getIdentifier(appContext.getPackageName() + ":drawable/" + "idle", null, null));
		 }
		 animationImage.setImageDrawable(d);
	}
		

	 @Override
	public void startVoicePlayAnimation()
	{
		 cancelIdleTimer();
    		// On API 16 and above, the recording is re-rendered through SoundStreamFileWriter on
    		// its own thread and played from onFinishedWriting with the speaking animation. Below
    		// that, the raw recSound.wav plays at once with this activity as the completion
    		// listener.
    		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		{
    			MainTalkingActivity.this.runOnUiThread(new Runnable() {							
					@Override
					public void run()
					{
				try 
    	    	{
		    		String cacheDir=appContext.getCacheDir().getAbsolutePath();
		    		
		    		SoundStreamFileWriter	
		    		writer = new SoundStreamFileWriter(1, cacheDir+"/recSound.wav", cacheDir+"/recSound1.wav", 1.0f, soundPitch);
		    		
			    	writer.setFileWritingListener(MainTalkingActivity.this);		    			    	
			    		Thread t = new Thread(writer);			    			
			    		t.start();
					writer.start();
    	        	} catch (IOException e)
    	        	{
    					e.printStackTrace();
    	        	}				
					}
					});
    		}
    		else 
    		{
    			if(playMusic!=null)
        		{
    				playMusic=null;
        		}
	    		
    			// Completion arrives in onCompletion, which ends in endPlayVoice.
    			playMusic = new PlayRecordedAudio(appContext.getCacheDir().getAbsolutePath() + "/recSound.wav", this,appContext);
    			playMusic.start();
			}
	 }

	   @Override
	public void recordingStarted()
	{
		cancelIdleTimer();		
		thread=null;		
		// The listening image is set through runOnUiThread, since views may only be changed on the
		// UI thread.
		thread= new Thread()
		{
			
			@Override
			public void run()
			{
				try 
				{
				        MainTalkingActivity.this.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								 Drawable d1 = appContext.getResources().getDrawable(appContext.getResources().getIdentifier(appContext.getPackageName() + ":drawable/" + "listening", null, null));
					    		 animationImage.setImageDrawable(d1);		    		
								
							}
						});
				} catch (Exception e) 
				{
					Log.i("---","Exception in thread");
				}
			}
			
		};
		thread.start();
	}
	 
/************************************************************
	* Call back method of the Recorder.
*************************************************************/
	public void endPlayVoice() 
	{
		isSpeaking=false;
		detectionStartValue=1;
		thread=null;		
		thread= new Thread()
		{
			
			@Override
			public void run()
			{
				try 
				{
				        MainTalkingActivity.this.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								 // Below API 16 no speaking animation was started.
								 if(speakingAnim!=null)
								 {
									 speakingAnim.stop();
								 }
				    			 animationImage.setImageDrawable(d);
							}
						});
				} catch (Exception e) 
				{
					Log.i("---","Exception in thread");
				}
			}
			
		};
		thread.start();		
		cancelIdleTimer();		
		scheduleIdleTimer();
	}
	 

		@Override
		public void onProgressChanged(int arg0, double arg1, long arg2) 
		{
		}

		@Override
		public void onTrackEnd(int arg0) 
		{
		}

		@Override
		public void onExceptionThrown(String arg0) 
		{
		}

		@Override
		public void onFinishedWriting(boolean arg0) 
		{
			thread=null;
			thread= new Thread()
			{
				
				@Override
				public void run()
				{
					try 
					{
					        MainTalkingActivity.this.runOnUiThread(new Runnable() {							
								@Override
								public void run()
								{
									
													if(playMusic!=null)
									        		{
														playMusic=null;
									        		}
													playMusic = new PlayRecordedAudio(appContext.getCacheDir().getAbsolutePath() + "/recSound1.wav", MainTalkingActivity.this,appContext);
													playMusic.start();
													isSpeaking=true;
													// The image is cleared so the background frame
													// animation shows through; the "speaking" drawable
													// must be an AnimationDrawable or the cast below
													// fails.
													animationImage.setImageDrawable(null);
													int speakingId = appContext.getResources().getIdentifier(appContext.getPackageName() + ":drawable/" + "speaking", null, null);
													animationImage.setBackgroundResource(speakingId);											        	
													speakingAnim= (AnimationDrawable) animationImage.getBackground();	
													speakingAnim.start();
											      	
								}
							});
					} catch (Exception exp) 
					{
						exp.printStackTrace();
						
					}
				}
				
			};
			thread.start();
			
		}

		public void stopEverything() {			
			if(animator!=null)
			{
				animator.cancelAnimation();
			}
			// isSpeaking is set only in onFinishedWriting, after both playMusic and speakingAnim
			// exist, so checking it keeps these calls off null fields.
			if(isSpeaking)
			{
				playMusic.stopPlay();
				speakingAnim.stop();				
			}			
			isSpeaking=false;			
			if(recordnPlay!=null)
			{
				recordnPlay.StopAll();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			// This runs when a voice replay finishes: the player is released and the recorder
			// stopped before endPlayVoice restores the idle state.
			if(playMusic!=null)
			{
				playMusic.stopPlay();
				recordnPlay.StopAll();
				playMusic=null;
			}
			endPlayVoice();
		}
		
		
	
}
