package com.syvivo.bluetooth.library.search.classic;

// Empty marker class.
class ClassicPlaceholder {
}
