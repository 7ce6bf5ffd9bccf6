package com.syvivo.bluetooth.library.for_.for_;

import com.syvivo.bluetooth.library.connect.response.NotifyListener;

/**
 * Short name of NotifyListener.
 */
public interface int_ extends NotifyListener {
}
