/*
 * Base screen for the app's activities: it sets up Fresco and swipe-to-go-back, starts the
 * statistics service, and gives a short vibration when a swipe-back touches the edge or passes its
 * threshold. onResume and onPause report page start and end under the fixed name "BaseActivity"
 * through both StatWrapper and StatService. Subclasses that override these two methods must call
 * super to keep those reports.
 */
package com.selvovel.atao.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {

    private SwipeBackLayout mSwipeBackLayout;
    private final static int VIBRATE_DURATION = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so image loading is ready before a subclass calls
        // setContentView, which happens only after this method returns.
        Fresco.initialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setSwipeBack();

        //百度统计API
        StatService.setSessionTimeOut(1);// 单位为s
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(0);// 单位为s
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);//设置发送数据策略
        StatService.setDebugOn(false);
    }

    public void setTranslucentStatus(Toolbar toolbar) {
    }

    /**
     * 设置滑动返回
     */
    public void setSwipeBack() {
        mSwipeBackLayout = getSwipeBackLayout();
        // The listener is added on each onCreate; only the edge-touch and threshold events act,
        // and both give the same buzz.
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                vibrate(VIBRATE_DURATION);
            }

            @Override
            public void onScrollOverThreshold() {
                vibrate(VIBRATE_DURATION);
            }
        });
    }

    private void vibrate(long milliseconds) {
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pattern is a 0 ms delay, then vibration for the given milliseconds, and repeat index
        // -1 plays it once. With VIBRATE_DURATION of 20 that is a single 20 ms buzz.
        vib.vibrate(new long[]{0, milliseconds}, -1);
    }


    @Override
    public void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
        String cname = "BaseActivity";//自定页面名，可根据自己需求设置
        StatService.onPageStart(this, cname);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatWrapper.onPause(this);
        String name = "BaseActivity";
        StatService.onPageEnd(this, name);
        StatService.onPause(this);
    }
}
