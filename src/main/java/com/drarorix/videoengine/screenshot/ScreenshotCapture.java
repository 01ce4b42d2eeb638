package com.drarorix.videoengine.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.drarorix.videoengine.gpuimage.adapter.GpuImageAdapter;
import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.utils.Log2;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The screenshot capture reads the current frame from the GL framebuffer
 * and delivers the snapshot to the listener.
 *
 */
public class ScreenshotCapture {

	/**
	 * 2 marks a pending snapshot; captureFrame moves it to 1 while reading pixels and to 0 once
	 * the bitmap is built. After a failure it stays 1.
	 */
	private int state;
	/**
	 * Weak so this capture does not keep the listener alive; callbacks are dropped once it is
	 * collected.
	 */
	private WeakReference<ScreenshotListener> listener = null;

	private GpuImageAdapter adapter = null;
	private Context context = null;

	public ScreenshotCapture(Context context_) {
		
		// Application context, so no Activity is held.
		this.context = context_.getApplicationContext();

	}

	/**
	 * Takes a snapshot of the next frame and gives it to the listener, which is held weakly.
	 */
	public void takeScreenshot(ScreenshotListener listener_) {

		this.listener = new WeakReference<ScreenshotListener>(listener_);
		this.state = 2;
	}

	/**
	 * release resources
	 */
	public void release() {
		
		if (this.adapter != null) {
			
			this.adapter.release();
			this.adapter = null;
		}

	}

	/**
	 * process received media sample, reads the pixels of the current frame
	 * when a snapshot is pending.
	 * 
	 * @param sample
	 * @return always false
	 */
	public boolean processMediaSample(MediaSample sample) {
		
		if (this.state == 2) {
			
			Log2.debug(
							this,
							"processMediaSample take snapshot, width="
											+ sample.width + " height="
											+ sample.height);
		}
		// Returns at once unless a snapshot is pending.
		captureFrame(sample.width, sample.height);
		return false;
	}

	/**
	 * Must run on the thread with the current GL context, since glReadPixels reads its bound
	 * framebuffer. Four bytes per pixel, e.g. 1280x720 needs 3,686,400 bytes.
	 */
	public void captureFrame(int width, int height) {
		
		if (this.state == 2) {
			
			this.state = 1;
			int size = width * height * 4;
			try {
				
				ByteBuffer buffer = ByteBuffer.allocateDirect(size);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				GLES20.glReadPixels(0, 0, width, height,
								GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
								buffer);
				Bitmap bitmap_ = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
				// Copies bytes unchanged, so the RGBA read lines up with ARGB_8888's byte layout.
				bitmap_.copyPixelsFromBuffer(buffer);
				// glReadPixels gives the bottom row first.
				Matrix flip_ = new Matrix();
				flip_.preScale(1, -1);
				bitmap_ = Bitmap.createBitmap(bitmap_, 0, 0, width, height, flip_, false);
				this.state = 0;
				deliverBitmap(bitmap_);

			} catch (Throwable e) {
				
				deliverError(e);
			}
		}

	}

	public void deliverBitmap(Bitmap bitmap) {
		
		if (this.listener != null) {
			
			ScreenshotListener listener_ = this.listener.get();

			if (listener_ != null) {
				
				listener_.onScreenshot(bitmap);
			}
		}
	}

	public void deliverError(Throwable throwable_) {
		
		if (this.listener != null) {
			
			ScreenshotListener listener_ = this.listener.get();

			if (listener_ != null) {
				
				listener_.onScreenshotError(throwable_);
				Log2.debug(this,
								"screenshot exception:"
												+ throwable_.toString());
			}
		}

	}

}
