/*
 * LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException and carries on instead
 * of crashing the app.
 */
package com.calneren.videocallrecorder;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    // Swallows the inconsistency crash RecyclerView throws when the data changes during layout
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e){
            Log.d("fatal", "=== IndexOutOfBoundsException in RecyclerView");
        }
    }

    /**
     * Passes a null Context, which gives the default vertical, non-reversed layout. Being
     * protected, it is reachable only from subclasses and this package.
     */
    protected WrapContentLinearLayoutManager() {
        super(null);
    }
}
