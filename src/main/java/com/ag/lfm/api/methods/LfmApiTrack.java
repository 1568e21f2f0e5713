/*
 * Pairs the track.getInfo method name with the caller's parameters in an unexecuted LfmRequest.
 */
package com.ag.lfm.api.methods;

import com.ag.lfm.LfmParameters;
import com.ag.lfm.LfmRequest;

/**
 * track.* methods.
 */
public class LfmApiTrack {

	public LfmRequest getInfo(LfmParameters params) {
		return new LfmRequest("track.getInfo", params);
	}
}
