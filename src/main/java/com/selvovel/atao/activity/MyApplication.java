/*
 * Application subclass that sets up Fresco when the process starts and holds a status and a list
 * of Emotions for activities to share. CommentsActivity and PhotosActivity read the status through
 * getmApplication().getStatus().
 */
package com.selvovel.atao.activity;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sina.weibo.sdk.openapi.models.Status;
import com.selvovel.atao.mode.Emotions;

import java.util.ArrayList;

public class MyApplication extends Application {
    private static MyApplication mMyApplication;

    private Status status;
    private ArrayList<Emotions> es;

    @Override
    public void onCreate() {
        Fresco.initialize(getApplicationContext());
        super.onCreate();
    }

    /**
     * Returns the static instance, creating a plain MyApplication on the first call when none is
     * stored.
     */
    public static MyApplication getmApplication() {
        if (mMyApplication == null)
            mMyApplication = new MyApplication();
        return mMyApplication;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Emotions> getEs() {
        return es;
    }

    public void setEs(ArrayList<Emotions> es) {
        this.es = es;
    }

}
