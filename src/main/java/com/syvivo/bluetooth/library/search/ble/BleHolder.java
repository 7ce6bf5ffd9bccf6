/*
 * Lazy holder: the BleScanner is built when getInstance first touches this class.
 */
package com.syvivo.bluetooth.library.search.ble;

class BleHolder {

	static BleScanner instance = new BleScanner();

	private BleHolder() {
	}
}
