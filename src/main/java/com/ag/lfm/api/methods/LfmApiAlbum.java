package com.ag.lfm.api.methods;

/**
 * album.* methods; none is called yet.
 */
public class LfmApiAlbum {
}
