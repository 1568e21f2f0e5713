package com.ag.lfm.api.methods;

/**
 * chart.* methods; none is called yet.
 */
public class LfmApiCharts {
}
