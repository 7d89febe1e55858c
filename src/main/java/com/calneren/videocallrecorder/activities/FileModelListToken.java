/*
 * Gives Gson the full ArrayList<FileModel> type, which Java generic erasure would otherwise hide
 * at runtime.
 */
package com.calneren.videocallrecorder.activities;

import com.google.gson.reflect.TypeToken;
import com.calneren.videocallrecorder.FileModel;

import java.util.ArrayList;

class FileModelListToken
        extends TypeToken<ArrayList<FileModel>> {
    FileModelListToken() {
    }
}
