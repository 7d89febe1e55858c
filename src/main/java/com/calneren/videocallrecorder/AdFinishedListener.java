package com.calneren.videocallrecorder;

public interface AdFinishedListener {


    /**
     * AppOpenManager calls this from both the dismissed and failed-to-show callbacks.
     */
    void onAdFinished();

}
