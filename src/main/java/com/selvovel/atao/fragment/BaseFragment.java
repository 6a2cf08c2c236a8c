/*
 * Plain support Fragment base that only declares the FragmentListioner status callback.
 */
package com.selvovel.atao.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {


    public interface FragmentListioner {
        void fragmentListioner(int status);
    }

}
