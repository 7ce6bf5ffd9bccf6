package com.syvivo.bluetooth.library.for_.do_;

import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;

/**
 * Short name of ConnectionListener.
 */
public abstract class do__2 extends ConnectionListener {
}
