package com.syvivo.bluetooth.library.search;

/**
 * A BLE search of duration ms, run times times in a row.
 */
public class SearchRequest {
    public final int duration;
    public final int times;

    SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }
}
