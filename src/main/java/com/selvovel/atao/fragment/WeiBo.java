/*
 * Shows the logged-in user's friends timeline in a pull-to-refresh list by fetching pages of
 * statuses through the Weibo SDK StatusesAPI and appending them to a list shared with the adapter.
 * onCreateView builds the view once, then init reads the token, creates the API and requests page
 * 1, and initListioner wires touch blocking, item taps, refresh and end-of-list paging. Refresh
 * and scroll-to-bottom both send a request with the current count and page to the single
 * mListener, which clears the list on page 1, appends the statuses and advances the page. The
 * shared isLoad flag is set while a paging or refresh request is pending and blocks touches and
 * further paging until a callback clears it. A parsed response is saved in SharedPreferences under
 * the user id while the activity is alive, and is read back to fill an empty list when a fetch
 * fails or brings no statuses.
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
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.weibo.atao.R;
import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.adapter.WeiBoAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class WeiBo extends BaseFragment {

    /**
     * Cached so a later onCreateView returns the same tree without inflating again or sending
     * another first request.
     */
    private View mView;
    private RecyclerView recyclerview;
    private LinearLayoutManager linManager;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<Status> statusList;
    private WeiBoAdapter adapter;
    /**
     * Footer shown while the next page loads; both callbacks hide it again.
     */
    private View eView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.weibo, container, false);
            eView = mView.findViewById(R.id.weibo_end);

            recyclerview = (RecyclerView) mView.findViewById(R.id.weibo_listview);
            swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.videos_swipeRefresh);
            linManager = new LinearLayoutManager(getActivity());
            linManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerview.addItemDecoration(new Divder(20));
            recyclerview.setLayoutManager(linManager);
            // The adapter holds this same list instance and mListener changes it in place before
            // notifying, so it must not be reassigned.
            statusList = new ArrayList<Status>();
            adapter = new WeiBoAdapter(statusList, getActivity());
            recyclerview.setAdapter(adapter);
            init();
            initListioner();
        }
        return mView;
    }


    public void initListioner() {

        // Returning isLoad consumes every touch while a request is pending, so the list can't be
        // scrolled or tapped until a callback clears the flag; the first request from init leaves
        // it false.
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLoad;
            }
        });


        adapter.setItemListioner(new WeiBoAdapter.WeiboItemListioner() {
            @Override
            public void itemListioner(int position, boolean isOther) {

                // isOther true means the tap was on the reposted status, so its retweeted_status
                // goes to CommentsActivity through the application-wide holder; otherwise the
                // tapped status itself is passed.
                if (isOther) {// 点击的是被转发微博
                    Status s = statusList.get(position);
                    MyApplication.getmApplication().setStatus(null);
                    MyApplication.getmApplication().setStatus(s.retweeted_status);
                    Intent intent = new Intent(getActivity(), CommentsActivity.class);
                    startActivity(intent);
                } else {//点击的不是被转发微博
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
                // Back to page 1, so onComplete clears the list and the refreshed page replaces
                // the loaded items instead of being appended.
                count = 20;
                page = 1;
                isLoad = true;
                mStatusesAPI.friendsTimeline(0L, 0L, count, page, false, 0, false, mListener);
            }
        });
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑到最后一条时加载下一页
                if (!isLoad && !swipeRefresh.isRefreshing()) {
                    // With 20 items loaded, a last visible position of 19 equals size - 1 and
                    // requests the next page.
                    if (linManager.findLastVisibleItemPosition() == statusList.size() - 1) {
                        // On an empty list size - 1 is -1, which can match the no-position result,
                        // so this check keeps paging from starting with nothing loaded.
                        if (statusList.size() > 0) {
                            isLoad = true;
                            eView.setVisibility(View.VISIBLE);
                            mStatusesAPI.friendsTimeline(0L, 0L, count,
                                    page, false, 0, false, mListener);
                        }
                    }
                }
            }
        });
    }

    /**
     * True from sending a paging or refresh request until onComplete or onWeiboException resets
     * it.
     */
    private boolean isLoad;

    public void init() {

        /**
         * 获取用户的信息，用来获取微博的内容
         */
        mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());

        // The end offset is 24dp converted to pixels, for example 72 px on a screen with density
        // 3.0.
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The spinner stays on until either mListener callback turns it off.
        swipeRefresh.setRefreshing(true);
        /**
         * 获取微博部分信息的api
         */
        mStatusesAPI = new StatusesAPI(getActivity(), "YOUR_APP_KEY", mAccessToken);

        mStatusesAPI.friendsTimeline(0L, 0L, count, page, false, 0, false, mListener);
    }

    private StatusesAPI mStatusesAPI;
    private Oauth2AccessToken mAccessToken;
    /**
     * Page size for every request.
     */
    private int count = 20;
    /**
     * Next page to request; starts at 1 and rises by one after each page is added.
     */
    private int page = 1;

    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {

            // UI state is reset before any check on the response, so the spinner, footer and touch
            // block never stay stuck on an empty or unexpected body.
            swipeRefresh.setRefreshing(false);
            isLoad = false;
            eView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response)) {

                // Only a body starting with a statuses object is parsed; any other non-empty body
                // leaves the list as it is.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0 && statuses.statusList != null) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // The user id plus suffix names both the file and the key, and each
                            // new page overwrites it, so after loading page 3 the cache holds only
                            // page 3.
                            SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid() + "meweibocase", Context.MODE_PRIVATE);
                            s.edit().putString(mAccessToken.getUid() + "meweibocase", response).commit();
                        }
                        if (page == 1) {
                            statusList.clear();
                        }
                        statusList.addAll(statuses.statusList);
                        // After the first page page becomes 2, so the next scroll to the bottom
                        // asks for page 2.
                        page++;
                        adapter.notifyDataSetChanged();
                    } else {
                        // The cache is used only when nothing is shown, so cached statuses never
                        // mix with live ones.
                        if (statusList.size() <= 0 && getActivity() != null) {
                            SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid() + "meweibocase", Context.MODE_PRIVATE);
                            String json = s.getString(mAccessToken.getUid() + "meweibocase", null);
                            if (json != null) {
                                StatusList ostatuses = StatusList.parse(json);
                                if (ostatuses != null) {
                                    statusList.addAll(ostatuses.statusList);
                                    // The cached page counts as loaded, so the next scroll request
                                    // asks for the following page.
                                    page++;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            swipeRefresh.setRefreshing(false);
            eView.setVisibility(View.GONE);
            isLoad = false;
            // The toast needs a live activity as its context.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Same cache fallback as an empty response in onComplete.
            if (statusList.size() <= 0 && getActivity() != null) {
                SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid() + "meweibocase", Context.MODE_PRIVATE);
                String json = s.getString(mAccessToken.getUid() + "meweibocase", null);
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
        // A view can be added to only one parent, so the cached mView is detached here to let the
        // next onCreateView return it into a new container.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }

    }

    private FragmentListioner fListioner;

    public FragmentListioner getfListioner() {
        return fListioner;
    }

    public void setfListioner(FragmentListioner fListioner) {
        this.fListioner = fListioner;
    }

}
