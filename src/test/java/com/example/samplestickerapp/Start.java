package com.example.samplestickerapp;

import com.example.samplestickerapp.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the home screen shows:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        HomeActivity home = AppHost.startHome();
        System.out.println("== " + home.getTitle() + "\n" + AppHost.shownTexts(home.getWindow().getDecorView()));
    }
}
