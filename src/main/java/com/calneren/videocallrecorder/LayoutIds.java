/*
 * Three layout ids kept as public static ints that are not final.
 */
package com.calneren.videocallrecorder;

public abstract class LayoutIds {

    public static int mainLayoutId = 2130903042;

    public static int listLayoutId = 2130903043;

    public static int dialogLayoutId = 2130903044;
}
