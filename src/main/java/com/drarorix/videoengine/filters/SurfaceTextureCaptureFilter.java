/*
 * Captures frames from a SurfaceTexture bound to an external OES texture and sends them downstream
 * as MediaSamples. doInit creates the texture and SurfaceTexture on the calling GL thread and
 * starts a Timer; each tick posts handleFrame to the engine's render thread, which latches the
 * newest image, fills a pooled sample and dispatches it. onFrameAvailable does nothing, so the
 * capture rate follows the timer rather than the producer. deInit runs doDeInit on the render
 * thread to free the texture and surface and stop the timer, and the initialized flag makes
 * repeated init or teardown return early.
 */
package com.drarorix.videoengine.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.model.MediaSamplePool;
import com.drarorix.videoengine.render.RenderSync;
import com.drarorix.videoengine.utils.Clock;
import com.drarorix.videoengine.utils.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The screen record capture, used to capture screen record data.
 * 
 */
public abstract class SurfaceTextureCaptureFilter extends BaseFilter implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * android application context
	 */
	protected Context appContext;
	
	/**
	 * surface texture
	 */
	public SurfaceTexture surfaceTexture = null;
	
	/**
	 * surface texture id, used by gl program
	 */
	public int textureId = -1;
	
	/**
	 * owner thread id
	 */
	public long threadId = -1L;	
	
	/**
	 * surface texture init state
	 */
	AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * engine context
	 */
	EngineContext engine = null;
	
	
	/**
	 * base time
	 */
	private long baseTime = 0L;
	
	/**
	 * frame surface
	 */
	private SurfaceTexture frameSurface = null;	
	
	/**
	 * time of the last handled frame
	 */
	private long lastFrameMillis = 0;
		
	/**
	* timer task used for capture screen frame.
	*/
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	private int counter = 0;
	
	/**
	 * Nanosecond-scale timestamp chain: the first frame takes the SurfaceTexture timestamp and
	 * each later frame adds the elapsed delta scaled by 1,000,000.
	 */
	private long lastPts = 0L;
	private long lastPresentTime = 0L;

	/**
	* base frame interval, default 33, unit milliseconds
	*/
	private int frameIntervalMs = 33;  
	
	
	//frame rate calculating
	private long framesInWindow = 0;
	private long nowMillis = 0;
	/**
	 * Starts at 0, so the first updateFrameRate call closes a window at once and records a count
	 * of 1.
	 */
	private long windowStartMillis = 0;
	/**
	 * Per-second frame counts, logged and cleared once five have gathered.
	 */
	private List<Long> fpsSamples = new ArrayList<Long>();
	/**
	 * Passed unchanged into the cropRect of every sample.
	 */
	private RectF cropRect = null;
	
	protected boolean enabled = true;
	
	public SurfaceTextureCaptureFilter(EngineContext engine_) {
		
		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] new AbstractSurfaceTextureCaptureFilter...");

		this.engine = engine_;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	protected void doInit() {
		
		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] AbstractSurfaceTextureCaptureFilter.doInit begin");

		synchronized (this.initialized) {
			
			// Returning here keeps a second call from creating another texture, SurfaceTexture or
			// timer.
			if (this.initialized.get() == true)
				return;

			int[] textureids = new int[1];
			// Needs a current GL context on this thread; the texture name is tied to that context.
			GLES20.glGenTextures(1, textureids, 0);
			this.textureId = textureids[0];
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,	this.textureId);

			// No mipmapping
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			// Linear interpolation
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Wrap to edge
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			// Wrap to edge
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			this.surfaceTexture = new SurfaceTexture(this.textureId);
			
			// Producers writing into the SurfaceTexture use this default size, so it matches the
			// capture size reported in each sample.
			this.surfaceTexture.setDefaultBufferSize(this.engine.getCaptureSize().getWidth(), this.engine.getCaptureSize().getHeight());
			this.surfaceTexture.setOnFrameAvailableListener(this);			
			// Records the GL thread that owns the texture; copied into every sample.
			this.threadId = Thread.currentThread().getId();
			
			
			//init timer
			
			Log2.debug(this, "[sjc] screenRecord fps: " + this.engine.getVideoConfig().fps);
			// Integer division: fps 30 gives 33 ms and fps 25 gives 40 ms; fps 0 throws
			// ArithmeticException. This must precede startTimer, which reads the interval.
			this.frameIntervalMs = 1000/this.engine.getVideoConfig().fps;
			this.startTimer();			

			this.initialized.set(true);
			// Called inside the synchronized block, as notifyAll requires; wakes any thread
			// waiting on initialized for setup to finish.
			this.initialized.notifyAll();

		}
		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] AbstractSurfaceTextureCaptureFilter.doInit end, surface texture width="
														+ this.engine.getSurfaceSize().getWidth()
														+ " height"
														+ this.engine.getSurfaceSize().getHeight());
	}

	@Override
	public void deInit() {
		
		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] AbstractSurfaceTextureCaptureFilter.deInit begin");
		// Texture deletion needs the render thread's GL context; from any other thread the
		// teardown is posted, so deInit may return before it has run.
		if (this.engine.getRenderThread().isCurrentThread() == true) {

			this.doDeInit();

		} else {

			this.engine.getRenderThread().post(new Runnable() {
							
				public void run() {
						
					doDeInit();
				}

			});

		}
		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] AbstractSurfaceTextureCaptureFilter.deInit begin");

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void doDeInit() {
		// getAndSet clears the flag atomically, so only the first of repeated calls tears down,
		// and handleFrame stops sending at once.
		if (this.initialized.getAndSet(false) == false) {
			
			Log2
							.debug(this,
											"[ScreenRecordCapture][procedure] doDeInit: no Initalized state, so return");
			return;
		}

		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] doDeInit begin");

		// GL texture names are positive; -1 means no texture was created.
		if (this.textureId > 0) {
			
			int[] textureids = new int[1];
			textureids[0] = this.textureId;
			GLES20.glDeleteTextures(1, textureids, 0);
			this.textureId = -1;
		}

		if (this.surfaceTexture != null) {
			
			this.surfaceTexture.detachFromGLContext();
			this.surfaceTexture.release();
			this.surfaceTexture = null;
		}
		
		// Ticks already posted may still run, but with surfaceTexture now null their runnable
		// skips handleFrame.
		this.stopTimer();

		Log2
						.debug(this,
										"[ScreenRecordCapture][procedure] doDeInit end");
	}

	private void handleFrame(SurfaceTexture surfacetexture_) {	
		
		// Both the init flag and the texture identity are checked, so a late call for a released
		// or different SurfaceTexture only logs a warning.
		if (this.initialized.get() && surfacetexture_.equals(this.surfaceTexture) == true) {

			this.updateFrameRate();
			
			long now_ = Clock.now();
			long delta_ = now_ - this.lastFrameMillis;
			
			RenderSync.getInstance().signal(0);					
			// Latches only the newest image; frames the producer posted between ticks are dropped,
			// and with none new the previous image is sent again.
			surfacetexture_.updateTexImage();
			MediaSample sampleToSend_ = MediaSamplePool.getInstance().obtain();

			sampleToSend_.width = this.engine.getCaptureSize()
						.getWidth();
			sampleToSend_.height = this.engine.getCaptureSize()
						.getHeight();

			// Timestamps after the first follow wall-clock spacing between ticks: with delta_ 33,
			// pts grows by 33,000,000 and captureTime by 33. lastFrameMillis is not reset by
			// doDeInit, so after re-init the first frame also takes the delta branch.
			if (this.lastFrameMillis == 0) {
				sampleToSend_.pts = surfacetexture_.getTimestamp();
				sampleToSend_.captureTime = Clock.now();
			} else {
				sampleToSend_.pts = this.lastPts + 1000 * 1000 * delta_;
				sampleToSend_.captureTime = delta_ + this.lastPresentTime;
			}
			
			this.lastPts = sampleToSend_.pts;			
			this.lastPresentTime = sampleToSend_.captureTime;
			this.lastFrameMillis = now_;
			
			
			sampleToSend_.orientation = this.engine.getSurfaceSize()
					.getOrientation();
			sampleToSend_.format = 0x11;
			sampleToSend_.rotation = 0;
			sampleToSend_.flags = 0;
			// Consumers need this matrix to sample the external texture in the right orientation.
			surfacetexture_.getTransformMatrix(sampleToSend_.transformMatrix);
			sampleToSend_.textureId = this.textureId;
			sampleToSend_.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
			sampleToSend_.threadId = this.threadId;
			sampleToSend_.videoWidth = this.engine.getVideoConfig().getVideoWidth();
			sampleToSend_.videoHeight = this.engine.getVideoConfig().getVideoHeight();
			sampleToSend_.profile = this.engine.getVideoConfig().profile;
			sampleToSend_.cropRect = this.cropRect;
			sampleToSend_.enabled = this.enabled;
			
			this.dispatchFrame(sampleToSend_);
			// Dispatch is synchronous, so release runs only after every consumer's onFrame has
			// returned.
			sampleToSend_.release();
									
		} else {		
			
			Log2
						.warn(this,
										"[ScreenRecordCapture][tracer] handleFrameAvailble, not same surfaceTexture or not initialized");
		}
	}

	
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		
		// frames are pulled by the capture timer

	}
	
	
	/**
	* start timer used for capturing frames
	*/
	public void startTimer() {

		// The null check keeps a repeated start from scheduling a second timer.
		if (this.timer == null) {
			
			Log2.debug(this, "[ScreenRecordCapture][timer] startTimer.....");
			this.timer = new Timer();
			
			this.timerTask = new TimerTask() {
			
				public void run() {
						
					// The timer thread has no GL context, so the work is posted to the render
					// thread, which owns the texture.
					engine.getRenderThread().post(new Runnable(){
					
						public void run() {
							
							if (surfaceTexture != null) {
								
								handleFrame(surfaceTexture);
							}
						}
					});
				}
			
			};
			
			// First tick after one second, then fixed-delay ticks every frameIntervalMs.
			this.timer.schedule(timerTask, 1000, this.frameIntervalMs);
		
		}
	}
	
	/**
	* stop the capture timer
	*/
	public void stopTimer() {

		Log2.debug(this, "[ScreenRecordCapture][timer] stopTimer.....");

		if (this.timer != null) {
			
			// Cancelling the Timer discards its scheduled tasks; nulling it lets a later
			// startTimer create a fresh one.
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			
			this.timerTask.cancel();
			this.timerTask = null;
		}

	}
	
	private void updateFrameRate() {
		
		this.framesInWindow++;
		this.nowMillis = System.currentTimeMillis();
		// One-second windows: if 31 frames arrive before the second ends, 31 is stored and
		// counting restarts.
		if ((this.nowMillis - this.windowStartMillis) >= 1000) {
			
			this.fpsSamples.add(this.framesInWindow);
			if (this.fpsSamples.size() >= 5) {
				
				this.logFrameRate("ScreenCapture", fpsSamples);
				this.fpsSamples.clear();
			}				
			this.framesInWindow = 0;	
			this.windowStartMillis = this.nowMillis;
		
		}
	}
	
	private void logFrameRate(String tag_,List<Long> samples_) {
		
		if (null == samples_) {
								
			return;				
		}
		String res_ = " ";
		for (int i = 0; i < samples_.size(); i++) {
							
			// Builds text such as " 30,31,29,30,30," with a trailing comma after the last count.
			res_ = res_ + String.valueOf(samples_.get(i)) + ",";
		}
		Log2.debug( this, "[" + tag_ + "]handleFrameAvailable feed data frame rate::[" + res_ + "]");
					
	}	
	
}
