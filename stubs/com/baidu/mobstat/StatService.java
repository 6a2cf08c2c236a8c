/* Stand-in for Baidu statistics (no statistics service here): records nothing. */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Every method here is empty, while Baidu's StatService logs sessions and page views.
 */
public class StatService {

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setOn(Context context, int flags) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int hours) {
    }

    public static void setDebugOn(boolean on) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
