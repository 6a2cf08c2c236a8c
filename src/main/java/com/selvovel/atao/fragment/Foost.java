/*
 * Shows the friends timeline in a paged, pull-to-refresh RecyclerView backed by FootAdapter.
 * onCreateView builds the views once and keeps them in mView, then init reads the access token and
 * requests the first page, and initListioner wires touch blocking, row clicks, refresh and
 * load-more. Every request reports to the one mListener, which clears the list on page 1, appends
 * the new statuses, advances page and saves the raw response in per-user SharedPreferences. When a
 * response has no statuses or the request fails while the list is empty, the saved response is
 * parsed and shown instead.
 */
package com.selvovel.atao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.PlaceAPI;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.weibo.atao.R;
import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.adapter.FootAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class Foost extends BaseFragment {
    private View mView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerview;
    private FootAdapter adapter;
    private LinearLayoutManager linManager;
    private ArrayList<Status> statusList;
    private FragmentListioner fListioner;
    private View eView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The view is built only once; later onCreateView calls return the same view with its list
        // and paging state intact.
        if (mView == null) {
            mView = inflater.inflate(R.layout.weibo, container, false);
            eView = mView.findViewById(R.id.weibo_end);
            recyclerview = (RecyclerView) mView.findViewById(R.id.weibo_listview);
            swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.videos_swipeRefresh);
            linManager = new LinearLayoutManager(getActivity());
            linManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerview.addItemDecoration(new Divder(20));
            recyclerview.setLayoutManager(linManager);
            // The adapter is given this list itself; mListener later clears and fills it and then
            // calls notifyDataSetChanged.
            statusList = new ArrayList<>();
            adapter = new FootAdapter(statusList, getActivity());
            recyclerview.setAdapter(adapter);
            // init runs before initListioner and already starts the first request; mListener is a
            // field set at construction, so it exists by then.
            init();
            initListioner();
        }
        return mView;
    }

    public void initListioner() {
        // Swallow touches while a page is loading
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so scrolling and taps are ignored while
                // isLoad is set.
                return Foost.this.isLoad;
            }
        });
        adapter.setItemListioner(new FootAdapter.WeiboItemListioner() {
            @Override
            public void itemListioner(int position, boolean isother) {
                if (isother) {
                    Status s = statusList.get(position);
                    // The shared status is cleared and then set to the quoted status when the
                    // repost box was clicked, or to the row's own status otherwise.
                    MyApplication.getmApplication().setStatus(null);
                    MyApplication.getmApplication().setStatus(s.retweeted_status);
                    Intent intent = new Intent(getActivity(), CommentsActivity.class);
                    startActivity(intent);
                } else {
                    Status s = statusList.get(position);
                    MyApplication.getmApplication().setStatus(null);
                    MyApplication.getmApplication().setStatus(s);
                    Intent intent = new Intent(getActivity(), CommentsActivity.class);
                    startActivity(intent);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for page 1 again; page 1 makes onComplete clear the list, so the
                // new result replaces it.
                count = 20;
                page = 1;
                isLoad = true;
                mStatusesAPI.friendsTimeline(0L, 0L, count, page, false, mListener);
            }
        });
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when no load or refresh is running, the list is not empty and
                // its last item is visible: with 20 items, last visible index 19 equals 20 - 1 and
                // the next page is requested.
                if (!isLoad && !swipeRefresh.isRefreshing() && linManager
                        .findLastVisibleItemPosition() == statusList.size() - 1 && statusList
                        .size() > 0) {
                    isLoad = true;
                    // The footer view stays shown until the listener hides it on success or
                    // failure.
                    eView.setVisibility(View.VISIBLE);
                    mStatusesAPI.friendsTimeline(0L, 0L, count, page, false, mListener);
                }
            }
        });
    }

    private boolean isLoad;
    /**
     * count is the page size; page is the next page to request and moves on only after a page has
     * been added.
     */
    private int count = 20;
    private int page = 1;
    private Oauth2AccessToken mAccessToken;
    private PlaceAPI mStatusesAPI;

    public void init() {
        mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());
        // The refresh spinner's end offset is 24dp converted to pixels for this screen.
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources
                                ().getDisplayMetrics()));
        // The spinner is shown before the first request; both callbacks turn it off.
        swipeRefresh.setRefreshing(true);
        mStatusesAPI = new PlaceAPI(getActivity(), "YOUR_APP_KEY", mAccessToken);
        mStatusesAPI.friendsTimeline(0L, 0L, count, page, false, mListener);
    }

    /**
     * One listener serves the first load, refresh and load-more; page tells them apart.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String result) {
            // Loading state and indicators are reset first, whatever the result.
            swipeRefresh.setRefreshing(false);
            isLoad = false;
            eView.setVisibility(View.GONE);
            // An empty response changes nothing else and leaves the list as it was.
            if (!TextUtils.isEmpty(result)) {

                StatusList statuses = StatusList.parse(result);
                // Only a parsed response with a positive total_number and a status list counts as
                // data.
                if (statuses != null && statuses.total_number > 0 && statuses.statusList != null) {
                    // Cache the latest response per user for offline display
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        SharedPreferences s = getActivity().getSharedPreferences(String.valueOf
                                (mAccessToken.getUid()) + "foostcase", Context.MODE_PRIVATE);
                        s.edit().putString(String.valueOf(mAccessToken.getUid()) + "foostvuale",
                                result).commit();
                    }
                    // Page 1 replaces the list; later pages are added below the existing items.
                    if (page == 1) {
                        statusList.clear();
                    }
                    statusList.addAll(statuses.statusList);
                    page++;
                    adapter.notifyDataSetChanged();
                } else {
                    // The saved response is used only when nothing is shown yet, so existing items
                    // are never mixed with cached ones.
                    if (statusList.size() <= 0 && getActivity() != null) {
                        SharedPreferences s = getActivity().getSharedPreferences(String.valueOf
                                (mAccessToken.getUid()) + "foostcase", Context.MODE_PRIVATE);
                        String json = s.getString(String.valueOf(mAccessToken.getUid()) +
                                "foostvuale", null);
                        if (json != null) {
                            StatusList ostatuses = StatusList.parse(json);
                            if (ostatuses != null) {
                                statusList.addAll(ostatuses.statusList);
                                // page advances after cached data too, so the next load-more asks
                                // for the page after the one shown.
                                page++;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Failure resets the same state as success so the next refresh or load-more is
            // allowed.
            swipeRefresh.setRefreshing(false);
            eView.setVisibility(View.GONE);
            isLoad = false;
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The toast is skipped when the activity is gone or finishing.
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Same cache fallback as an empty response: only when the list is empty.
            if (statusList.size() <= 0 && getActivity() != null) {
                String json;
                SharedPreferences s = getActivity().getSharedPreferences(String.valueOf(mAccessToken
                        .getUid()) + "foostcase", Context.MODE_PRIVATE);
                json = s.getString(String.valueOf(mAccessToken.getUid()) + "foostvuale", null);
                if (json != null) {
                    StatusList ostatuses = StatusList.parse(json);
                    if (ostatuses != null) {
                        statusList.addAll(ostatuses.statusList);
                        page++;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view is removed from its old parent so the next onCreateView can attach it
        // again.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public FragmentListioner getfListioner() {
        return fListioner;
    }

    public void setfListioner(FragmentListioner fListioner) {
        this.fListioner = fListioner;
    }
}
