package com.drarorix.videoengine.screenshot;

import android.graphics.Bitmap;

/**
 * The listener which will receive callback when screenshot io completed or an
 * error occurs.
 *
 */
public interface ScreenshotListener {
	
	/**
	 * called when screenshot generated
	 * 
	 * @param bitmap - bitmap instance
	 */
	public void onScreenshot(Bitmap bitmap);
	
	/**
	 * called when an error occurs during the screenshotting process.
	 * 
	 * @param throwable_ - error object
	 */
	public void onScreenshotError(Throwable throwable_);

}
