/*
 * Two reassignable public static int identifiers in an abstract class with no methods.
 */
package com.calneren.videocallrecorder;

public abstract class PluralIds {

    public static int pluralIdA = 0x7f160006;
    public static int pluralIdB = 0x7f160008;
}
