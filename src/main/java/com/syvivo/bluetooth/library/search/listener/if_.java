package com.syvivo.bluetooth.library.search.listener;

/**
 * Short name of SearchCallback.
 */
public interface if_ extends SearchCallback {
}
