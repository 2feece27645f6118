package com.example.samplestickerapp;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens share the AppCompat theme given in the manifest. */
public abstract class BaseThemeActivity extends AppCompatActivity {
}
