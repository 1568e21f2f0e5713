/*
 * Holds method parameters as string name/value pairs that iterate in insertion order; the second
 * constructor copies an existing map.
 */
package com.ag.lfm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LfmParameters は、メソッドに渡すパラメータです。
 * LinkedHashMap を継承して、挿入順序を保ちます。
 */
public class LfmParameters extends LinkedHashMap<String, String> implements Serializable {

	public LfmParameters() {
		super();
	}

	public LfmParameters(Map<String, String> src) {
		super(src);
	}

}
