/* Stand-in for Baidu's banner ad view (ad services are not rebuilt): a View that shows nothing
 * and so takes no room. */
package com.baidu.appx;

import android.app.Activity;
import android.view.View;

public class BDBannerAd extends View {

    public interface BannerAdListener {
        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidClick();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();
    }

    public BDBannerAd(Activity activity, String appKey, String adPlaceId) {
        super(activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
    }
}
