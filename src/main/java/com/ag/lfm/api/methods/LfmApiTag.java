package com.ag.lfm.api.methods;

/**
 * tag.* methods; none is called yet.
 */
public class LfmApiTag {
}
