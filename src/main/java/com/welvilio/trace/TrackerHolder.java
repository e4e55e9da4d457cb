/*
 * Holds the single UserActionTracker instance, created when the JVM first initializes this class.
 */
package com.welvilio.trace;

final class TrackerHolder
{
    static final UserActionTracker tracker = new UserActionTracker();
}
