package com.ag.lfm.api.methods;

/**
 * library.* methods; none is called yet.
 */
public class LfmApiLibrary {
}
