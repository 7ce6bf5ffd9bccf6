package com.syvivo.bluetooth.library.search.listener;

import com.syvivo.bluetooth.library.search.SearchResult;

/**
 * Callback class for device search operations.
 * Implement this interface to receive notifications about discovered Bluetooth devices.
 */
public interface SearchListener {

    /**
     * Called when device search starts.
     */
    void onSearchStarted();

    /**
     * Called when a device is discovered during search.
     *
     * @param device The discovered device information
     */
    void onDeviceFound(SearchResult device);

    /**
     * Called when device search stops.
     *
     * @see #onSearchCanceled()
     */
    void onSearchStopped();

    /**
     * Called when device search is canceled.
     *
     * @see #onSearchStopped()
     */
    void onSearchCanceled();
}
