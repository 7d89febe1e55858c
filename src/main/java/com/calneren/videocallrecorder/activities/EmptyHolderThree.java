package com.calneren.videocallrecorder.activities;

/**
 * Abstract class with no members, so it holds no state.
 */
public abstract class EmptyHolderThree {
}
