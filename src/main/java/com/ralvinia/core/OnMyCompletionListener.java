package com.ralvinia.core;

/**************************************************************
 * An interface which serves as a call back for audio completion.
 **************************************************************/
interface OnMyCompletionListener {
	 
	/**************************************************************
	 * Method implemented to receive call back after completion of
	 * audio play by a player.
	 **************************************************************/
	public abstract void playCompleted();
	 
}
