package com.welvilio.store;

/**
 * Common base of the in-process stores behind UserDataReporter.
 */
abstract class StoreBase {
	StoreBase() {
	}
}
