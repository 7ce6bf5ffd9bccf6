package com.syvivo.bluetooth.library.search;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.syvivo.bluetooth.library.search.listener.SearchListener;

/**
 * Hands what a scanner finds to the listener of the search in progress; a search ends by
 * stopSearch (its time is up) or cancelSearch, each reported once.
 */
public abstract class BaseScanner {
    protected BluetoothAdapter adapter;
    private SearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = this::stopSearch;

    public void startSearch(SearchListener listener) {
        this.listener = listener;
        listener.onSearchStarted();
    }

    /**
     * Starts a search that stops by itself after duration ms.
     */
    public void startSearch(SearchListener listener, int duration) {
        startSearch(listener);
        handler.postDelayed(timeUp, duration);
    }

    protected void stopSearch() {
        SearchListener stopped = end();
        if (stopped != null) {
            stopped.onSearchStopped();
        }
    }

    public void cancelSearch() {
        SearchListener canceled = end();
        if (canceled != null) {
            canceled.onSearchCanceled();
        }
    }

    public void notifyDeviceFound(SearchResult result) {
        if (listener != null) {
            listener.onDeviceFound(result);
        }
    }

    private SearchListener end() {
        handler.removeCallbacks(timeUp);
        SearchListener ended = listener;
        listener = null;
        return ended;
    }
}
