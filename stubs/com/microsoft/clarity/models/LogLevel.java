// Stand-in for the Microsoft Clarity SDK, which no registry here serves: initialises to nothing.
package com.microsoft.clarity.models;

public enum LogLevel {
    None
}
