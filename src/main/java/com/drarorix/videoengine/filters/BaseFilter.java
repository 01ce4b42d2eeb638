/*
 * Base for frame filters that keeps a list of downstream FrameConsumers, input and output sizes,
 * and a quad vertex buffer for subclasses. A subclass builds a MediaSample and calls
 * dispatchFrame, which hands it to every registered consumer in the order they were added.
 */
package com.drarorix.videoengine.filters;

import com.drarorix.videoengine.FrameConsumer;
import com.drarorix.videoengine.model.MediaSample;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class BaseFilter implements FrameConsumer {

	protected ArrayList<FrameConsumer> consumers = new ArrayList<FrameConsumer>();
	protected int width = 0;
	protected int height = 0;
	protected int outWidth = 0;
	protected int outHeight = 0; 
	/**
	 * Four x,y pairs (eight floats), copied into vertexBuffer when the filter is constructed.
	 */
	final float vertices[] = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 1.0f, -1.0f };

	protected FloatBuffer vertexBuffer = ByteBuffer
			.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();

	protected BaseFilter() {

		((Buffer) vertexBuffer.put(vertices)).position(0);
	}

	public boolean updateSize(int width_, int height_, boolean updateFilter_) {

		boolean result_ = false;
		// A change is reported even when updateFilter_ is false; the stored size then stays old,
		// so the next call with the same size reports true again.
		if (width_ != this.width || height_ != this.height) {

			if (updateFilter_) {

				this.width = width_;
				this.height = height_;

			}
			
			result_ = true;
		}

		return result_;
	}
	
	public void setOutputSize(int width_, int height_) {
		
		this.outWidth = width_;
		this.outHeight = height_;
	}

	@Override
	public boolean onFrame(MediaSample sample_, Object inputer) {

		return false;
	}

	public BaseFilter addConsumer(FrameConsumer consumer_) {
		
		// A consumer already present (by equals) is not added again, so it receives each frame
		// once.
		if (this.consumers.indexOf(consumer_) < 0) {
			
			this.consumers.add(consumer_);
		}
		return this;
	}

	public void removeConsumer(FrameConsumer consumer_) {
		
		this.consumers.remove(consumer_);
	}

	public void clearConsumers() {
		
		this.consumers.clear();
	}

	public void dispatchFrame(MediaSample output_) {
		
		for (FrameConsumer consumer_ : this.consumers) {
			
			// Consumer return values are ignored, and this filter is passed as the inputer.
			consumer_.onFrame(output_, this);
		}
	}

	public void deInit() {
		
	}

}
