package com.ag.lfm.api.methods;

/**
 * user.* methods; none is called yet.
 */
public class LfmApiUser {
}
