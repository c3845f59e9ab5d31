package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google's ad service (Google Mobile Ads): a banner that, once loaded, shows a plain
 * placeholder bar instead of an ad. No network is used, so there is nothing to pause or resume.
 */
public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request)
	{
		setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		setText(null);
	}
}
