package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad service (Google Mobile Ads): a request that carries nothing, since no
 * ad server is reached here.
 */
public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
