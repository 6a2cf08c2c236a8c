package com.selvovel.atao.mode;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 可点击文字: a tap hands the text to the listener instead of opening it as a link.
 */
public class MyURLSpan extends URLSpan {
    private urlinterface listener;

    public interface urlinterface {
        void url(String url);
    }

    public MyURLSpan(String url, Activity context) {
        super(url);
    }

    public void setUrlListioner(urlinterface listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.url(getURL());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
