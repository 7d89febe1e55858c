// Stand-in for the Microsoft Clarity SDK, which no registry here serves: initialises to nothing.
package com.microsoft.clarity;

import com.microsoft.clarity.models.LogLevel;

/**
 * Ignores the project id and the log level.
 */
public final class ClarityConfig {

    public ClarityConfig(String projectId) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
