/*
 * Concrete screen for the shark character: it inflates its layout, hands the base class the image
 * view, banner and interstitial it drives, loads both ads and sets the voice pitch. Every tappable
 * view gets this activity as click listener, and the inherited onClick reads the view's tag as an
 * animation number.
 */
package com.peldenor.talkingshark;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvinia.core.MainTalkingActivity;

public class MainActivity extends MainTalkingActivity implements View.OnClickListener{

	Button fish,ball,mike,net;	
	ImageView left_h,right_h,left_f,right_f,belly,face;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because the base onCreate requests a no-title
		// window feature, and that request fails once content is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	

		// These are assigned here because the base class's onResume uses animationImage and
		// mInterstitial without null checks.
		animationImage = findViewById(R.id.img_main);
		mAdView = findViewById(R.id.adView);
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		soundPitch = -3.5f;
		AdRequest adRequest = new AdRequest.Builder().build();	
		mInterstitial.loadAd(adRequest);
		mAdView.loadAd(adRequest);
		fish = findViewById(R.id.fish);
		ball = findViewById(R.id.ball);
		mike = findViewById(R.id.mike);
		net = findViewById(R.id.net);
		belly = findViewById(R.id.belly_touch);
		left_h = findViewById(R.id.left_hand);
		right_h = findViewById(R.id.right_hand);
		left_f = findViewById(R.id.left_foot);
		right_f = findViewById(R.id.right_foot);
		face = findViewById(R.id.eye_touch);
		
		mike.setOnClickListener(this);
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
