package com.peldenor.talkingshark;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvinia.core.MainTalkingActivity;

/**
 * Wires up the views and ad objects that the base activity's playback, idle and ad logic reads.
 * Taps go to the inherited onClick, which uses each view's tag as the animation key.
 */
public class MainActivity extends MainTalkingActivity implements View.OnClickListener{

	Button fish,ball,maike,net;	
	ImageView left_h,right_h,left_f,right_f,belly,face;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	

		// Must be assigned here, because the base onResume calls animationFinished, which draws
		// into animationImage, and sets a listener on mInterstitial.
		animationImage = (ImageView) findViewById(R.id.img_main);
		mAdView = (AdView) findViewById(R.id.adView);
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Pitch passed to SoundStreamFileWriter when the recorded voice is re-rendered.
		soundPitch = -3.5f;
		// One request object serves both the interstitial and the banner.
		AdRequest adRequest = new AdRequest.Builder().build();	
		mInterstitial.loadAd(adRequest);
		mAdView.loadAd(adRequest);
		fish = (Button) findViewById(R.id.fish);
		ball = (Button) findViewById(R.id.ball);
		maike = (Button) findViewById(R.id.mike);
		net = (Button) findViewById(R.id.net);
		belly = (ImageView) findViewById(R.id.belly_touch);
		left_h = (ImageView) findViewById(R.id.left_hand);
		right_h = (ImageView) findViewById(R.id.right_hand);
		left_f = (ImageView) findViewById(R.id.left_foot);
		right_f = (ImageView) findViewById(R.id.right_foot);
		face = (ImageView) findViewById(R.id.eye_touch);
		
		maike.setOnClickListener(this);
		net.setOnClickListener(this);
		fish.setOnClickListener(this);
		ball.setOnClickListener(this);
		belly.setOnClickListener(this);
		left_h.setOnClickListener(this);
		right_h.setOnClickListener(this);
		left_f.setOnClickListener(this);
		right_f.setOnClickListener(this);
		belly.setOnClickListener(this);
		face.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
