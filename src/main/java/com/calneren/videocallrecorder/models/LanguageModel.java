/*
 * Plain data holder for one language: an int flag value, two name strings and a language code.
 * Values are set through the four-argument constructor or the setters and are read back through
 * the matching getters.
 */
package com.calneren.videocallrecorder.models;

import androidx.annotation.Keep;

@Keep
public class LanguageModel {
    private int mLanguageFlag;
    private String mLanguageName;
    private String mLanguageNameInText;
    private String mLanguageCode;

    /**
     * Leaves every string field null and the flag at 0 until the setters fill them.
     */
    public LanguageModel() { }
    public LanguageModel(int mLanguageFlag, String mLanguageName,String mLanguageNameInText, String mLanguageCode) {
        this.mLanguageFlag = mLanguageFlag;
        this.mLanguageName = mLanguageName;
        this.mLanguageNameInText = mLanguageNameInText;
        this.mLanguageCode = mLanguageCode;
    }

    public String getmLanguageCode() {
        return mLanguageCode;
    }
    public int getmLanguageFlag() {
        return mLanguageFlag;
    }
    public String getmLanguageName() {
        return mLanguageName;
    }
    public String getmLanguageNameInText() {
        return mLanguageNameInText;
    }

    public void setmLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }
    public void setmLanguageFlag(int mLanguageFlag) {
        this.mLanguageFlag = mLanguageFlag;
    }
    public void setmLanguageName(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }
    public void setmLanguageNameInText(String mLanguageNameInText) {
        this.mLanguageNameInText = mLanguageNameInText;
    }
}
