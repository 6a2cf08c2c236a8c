package com.selvovel.atao.activity;

import com.facebook.soloader.SoLoader;

/**
 * Host glue: Robolectric uses this in place of MyApplication. Fresco's SoLoader finds no native
 * library folder under Robolectric, so it is put in test mode first.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
