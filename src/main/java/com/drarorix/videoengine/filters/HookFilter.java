/*
 * Hook points for filters chosen by source type; the defaults report no support and not ready, and
 * ignore init, size changes, inference results and deInit.
 */
package com.drarorix.videoengine.filters;

import com.drarorix.videoengine.inteligence.common.InferenceResult;

import java.util.List;

abstract public class HookFilter extends BaseFilter {

	public boolean isSupported(int srcType_) {
		
		return false;
	}
	
	public void onInit() {
		
	}

	public void onSizeChanged(int width_, int height_) {
		
	}

	public boolean isReady() {
		
		return false;
	}
	
	public void onInferenceResults(List<InferenceResult> results_, int srcType) {
		
	}

	@Override
	public void deInit() {
		
	}
}
