/*
 * Holds one ActivityTracker, created when the JVM first initializes this class.
 */
package com.welvilio.activity;

final class ActivityStoreHolder
{
    static final ActivityTracker instance = new ActivityTracker((byte) 0);
}
