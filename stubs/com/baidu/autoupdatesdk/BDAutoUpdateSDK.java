/* Stand-in for Baidu's auto-update SDK: there is no update server, so it does nothing. */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    public static void silenceUpdateAction(Context context) {
    }
}
