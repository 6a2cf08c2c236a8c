package com.selvovel.atao.activity;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 统计: hands a screen's resume and pause on to Baidu statistics.
 */
public class StatWrapper {

    public static void onResume(Context context) {
        StatService.onResume(context);
    }

    public static void onPause(Context context) {
        StatService.onPause(context);
    }
}
