/*
 * Routes callers to the client for each API area through seven static methods; none of them
 * caches, so every call constructs a new client object.
 */
package com.ag.lfm.api;

import com.ag.lfm.api.methods.LfmApiAlbum;
import com.ag.lfm.api.methods.LfmApiCharts;
import com.ag.lfm.api.methods.LfmApiGeo;
import com.ag.lfm.api.methods.LfmApiLibrary;
import com.ag.lfm.api.methods.LfmApiTag;
import com.ag.lfm.api.methods.LfmApiTrack;
import com.ag.lfm.api.methods.LfmApiUser;

/**
 * APIクライアントルータ
 */
public class LfmApi {

	/**
	 * Takes no arguments and keeps no reference, so repeated calls give distinct objects.
	 */
	public static LfmApiTrack track() {
		return new LfmApiTrack();
	}

	public static LfmApiCharts charts() {
		return new LfmApiCharts();
	}

	public static LfmApiGeo geo() {
		return new LfmApiGeo();
	}

	public static LfmApiTag tag() {
		return new LfmApiTag();
	}

	public static LfmApiUser user() {
		return new LfmApiUser();
	}

	public static LfmApiLibrary library() {
		return new LfmApiLibrary();
	}

	public static LfmApiAlbum album() {
		return new LfmApiAlbum();
	}
}
