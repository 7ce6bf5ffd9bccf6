package com.syvivo.bluetooth.library.search.listener;

import com.syvivo.bluetooth.library.search.SearchResult;

public interface SearchCallback {

	/**
	 * called when search started.
	 *
	 */
	void onSearchStarted();

	/**
	 * called when any device is found.
	 */
	void onDeviceFound(SearchResult device);

	/**
	 * called when search stopped.
	 */
	void onSearchStopped();

	/**
	 * called when search canceled.
	 */
	void onSearchCanceled();
}
