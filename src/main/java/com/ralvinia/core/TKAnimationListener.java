package com.ralvinia.core;

/**
 * Callbacks delivered by Animator when an animation starts, is cancelled or plays to its end.
 */
public interface TKAnimationListener 
{
	public void animationStarted();
	public void animationStopped();
	public void animationFinished();
}
