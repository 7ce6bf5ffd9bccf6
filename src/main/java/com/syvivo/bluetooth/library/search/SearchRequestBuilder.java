/*
 * Collects a scan duration and a repeat count and builds a SearchRequest from them; either value
 * stays 0 until set.
 */
package com.syvivo.bluetooth.library.search;

public class SearchRequestBuilder {
    private int duration;
    private int times;

    public SearchRequestBuilder setScanDuration(int duration, int times) {
        this.duration = duration;
        this.times = times;
        return this;
    }

    public SearchRequest build() {
        return new SearchRequest(duration, times);
    }
}
