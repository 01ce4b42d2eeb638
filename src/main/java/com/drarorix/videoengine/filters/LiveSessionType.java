package com.drarorix.videoengine.filters;

/**
 * The live session type configures the input data source type of the capture module. 
 *
 */
public enum LiveSessionType {
	
	/**
	 * camera capture mode
	 */
	LIVE_MODE_NORMAL, 
	
	/**
	 * screen record mode, recording data from screen
	 */
	LIVE_MODE_SCREEN_RECORD,
	
	/**
	 * dual camera mode
	 */
	LIVE_MODE_DUALCAMERA, 
	
	/**
	 * peripherals mode, recording data from an external device
	 */
	LIVE_MODE_PERIPHERALS,
	
	/**
	 * Declaration order sets ordinal(); inserting or moving a constant shifts every later value.
	 */
	LIVE_MODE_PALETTE4,

	/**
	 * external data source, no data will be captured from local system
	 */
	LIVE_MODE_EXTERNAL
	
}
