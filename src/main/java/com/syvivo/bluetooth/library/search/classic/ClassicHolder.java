/*
 * Lazy holder: the ClassicScanner is built when getInstance first touches this class.
 */
package com.syvivo.bluetooth.library.search.classic;

class ClassicHolder {

	static ClassicScanner instance = new ClassicScanner();

	private ClassicHolder() {
	}
}
