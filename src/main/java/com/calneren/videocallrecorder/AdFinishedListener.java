package com.calneren.videocallrecorder;

public interface AdFinishedListener {


    /**
     * AppOpenManager calls this from both the b() and c() show callbacks.
     */
    void onAdFinished();

}
