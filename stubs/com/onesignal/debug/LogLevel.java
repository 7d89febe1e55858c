// Stand-in for the OneSignal SDK, which no registry here serves: initialises to nothing.
package com.onesignal.debug;

public enum LogLevel {
    VERBOSE
}
