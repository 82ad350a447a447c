package com.garnotix.apetitedice.tools;

/**
 * Callbacks that a long load uses to drive a progress dialog and to poll for user cancellation.
 */
public interface ProgressDialogListener {

	/**
	 * @return True if user by clicking to stop button said to stop loading
	 */
	public boolean isCanceled();
	
	/**
	 * Change displayed message
	 * @param message
	 */
	public void onChangeMessage(String message);
	
	/**
	 * Change title of the progress dialog
	 * @param title
	 */
	public void onChangeTitle(String title);
	
	/**
	 * Change maximum progress bar value
	 * @param max
	 */
	public void onChangeMax(int max);
	
	/**
	 * Set value of progress bar
	 */
	public void onChangeProgress(int state);
}
