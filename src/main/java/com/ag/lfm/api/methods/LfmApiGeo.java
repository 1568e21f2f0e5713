package com.ag.lfm.api.methods;

/**
 * geo.* methods; none is called yet.
 */
public class LfmApiGeo {
}
