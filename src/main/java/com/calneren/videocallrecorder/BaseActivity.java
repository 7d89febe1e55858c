package com.calneren.videocallrecorder;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' common base: an AppCompatActivity; each screen applies its own locale and colours. */
public abstract class BaseActivity extends AppCompatActivity {
}
