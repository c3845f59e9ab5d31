package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad service (Google Mobile Ads): told when an interstitial is closed.
 */
public abstract class AdListener
{
	public void onAdClosed()
	{
	}
}
