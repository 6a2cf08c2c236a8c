/*
 * Shows a paged list of either the signed-in user's favorites or the user's own posts, chosen once
 * in onCreate by the boolean "shoucang" intent extra. onCreate builds the views and the one
 * adapter for that mode, then init reads the saved token, builds the matching SDK API object and
 * asks for page 1, and initListioner wires refresh, scroll-to-end paging and item clicks. Every
 * request reports to the shared mListener, which appends parsed items, advances page and clears
 * isLoad. Tapping a row puts the chosen post on the application object and opens CommentsActivity.
 */
package com.selvovel.atao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FavoritesAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Favorite;
import com.sina.weibo.sdk.openapi.models.FavoriteList;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.weibo.atao.R;
import com.selvovel.atao.adapter.FavoritesAdapter;
import com.selvovel.atao.adapter.SouCangAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class ShouCangActivity extends BaseActivity {
    private Toolbar toolbar;
    private View mView, eView;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * isLoad is true while a refresh or page request is in flight; it swallows list touches and
     * blocks further page requests. isFavorites fixes the mode for the activity's whole lifetime.
     */
    private boolean isLoad, isFavorites;
    private SouCangAdapter adapter;
    private FavoritesAdapter fAdapter;
    private LinearLayoutManager linManager;
    /**
     * count is the page size sent with every request and also the minimum list size before scroll
     * paging may fire; page is the next page to request and only advances after a non-empty
     * response.
     */
    private int count = 20, page = 1;
    private Oauth2AccessToken mAccessToken;
    private StatusesAPI mStatusesAPI;
    private FavoritesAPI mFavoriteAPI;
    /**
     * Only the list for the current mode is created, so the other list and its adapter stay null.
     */
    private ArrayList<Status> statusList;
    private ArrayList<Favorite> favoriteList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouchang);
        // A missing extra yields false, so the user's own posts are shown by default.
        isFavorites = getIntent().getBooleanExtra("shoucang", false);

        toolbar = (Toolbar) findViewById(R.id.shouchang_toolbar);
        setSupportActionBar(toolbar);
        setTranslucentStatus(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShouCangActivity.this.finish();
            }
        });

        mView = findViewById(R.id.shouchang_weibo);
        // eView is the footer shown while a further page is loading.
        eView = mView.findViewById(R.id.weibo_end);
        recyclerview = (RecyclerView) mView.findViewById(R.id.weibo_listview);
        swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.videos_swipeRefresh);
        linManager = new LinearLayoutManager(this);
        linManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.addItemDecoration(new Divder(20));
        recyclerview.setLayoutManager(linManager);

        // Exactly one adapter is set here, and the null checks in initListioner rely on that to
        // register only the matching click listener.
        if (isFavorites) {
            favoriteList = new ArrayList<>();
            fAdapter = new FavoritesAdapter(favoriteList, this);
            recyclerview.setAdapter(fAdapter);
        } else {
            statusList = new ArrayList<>();
            adapter = new SouCangAdapter(statusList, this);
            recyclerview.setAdapter(adapter);
        }
        if (isFavorites) {
            setTitle("收藏");
        } else {
            setTitle("微博");
        }

        // init needs swipeRefresh and the adapters to exist already, so it must follow the view
        // setup above.
        init();
        initListioner();
    }

    public void initListioner() {
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning isLoad consumes every touch during a load, so the list can't be
                // scrolled or tapped until mListener clears the flag.
                return isLoad;
            }
        });
        if (adapter != null) {
            adapter.setItemListioner(new SouCangAdapter.WeiboItemListioner() {
                @Override
                public void itemListioner(int position, boolean isOther) {
                    // isOther selects the retweeted original instead of the outer post; the post
                    // reaches CommentsActivity through the application object, not the intent.
                    if (isOther) {
                        Status s = statusList.get(position);
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s.retweeted_status);
                        Intent intent = new Intent(ShouCangActivity.this, CommentsActivity.class);
                        startActivity(intent);
                    } else {
                        Status s = statusList.get(position);
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent = new Intent(ShouCangActivity.this, CommentsActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        if (fAdapter != null) {
            fAdapter.setItemListioner(new FavoritesAdapter.WeiboItemListioner() {
                @Override
                public void itemListioner(int position, boolean isOther) {
                    if (isOther) {
                        // A favorite wraps its post in the status field, so the same retweet
                        // choice is made on that inner Status.
                        Status s = favoriteList.get(position).status;
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s.retweeted_status);
                        Intent intent = new Intent(ShouCangActivity.this, CommentsActivity.class);
                        startActivity(intent);
                    } else {
                        Status s = favoriteList.get(position).status;
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent = new Intent(ShouCangActivity.this, CommentsActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFavorites ? mFavoriteAPI == null : mStatusesAPI == null) {
                    // Without a valid token init built no API object, so the refresh fails at once.
                    mListener.onWeiboException(new WeiboException("no valid token"));
                    return;
                }
                // Refresh goes back to page 1 and empties the list before the request, so the
                // reply replaces the old rows instead of being appended after them.
                count = 20;
                page = 1;
                isLoad = true;
                if (isFavorites) {
                    favoriteList.clear();
                    fAdapter.notifyDataSetChanged();
                    mFavoriteAPI.favorites(count, page, mListener);
                } else {
                    statusList.clear();
                    adapter.notifyDataSetChanged();
                    // The user id comes from the stored token, so the timeline is always the
                    // signed-in account's own.
                    mStatusesAPI.userTimeline(Long.parseLong(mAccessToken.getUid()), 0L, 0L, count, page, false, 0, false, mListener);
                }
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
                if (isFavorites) {
                    // Paging needs no load or refresh in progress, the last row visible and at
                    // least count rows; with count 20, a first page of 12 rows never pages, while
                    // 20 rows with row 19 visible requests page 2.
                    if (!isLoad && !swipeRefresh.isRefreshing() && linManager.findLastVisibleItemPosition() == favoriteList.size() - 1 && favoriteList.size() >= count) {
                        isLoad = true;
                        eView.setVisibility(View.VISIBLE);
                        mFavoriteAPI.favorites(count, page, mListener);
                    }
                } else {
                    if (!isLoad && !swipeRefresh.isRefreshing() && linManager.findLastVisibleItemPosition() == statusList.size() - 1 && statusList.size() >= count) {
                        isLoad = true;
                        eView.setVisibility(View.VISIBLE);
                        mStatusesAPI.userTimeline(Long.parseLong(mAccessToken.getUid()), 0L, 0L, count, page, false, 0, false, mListener);
                    }
                }
            }
        });
    }

    public void init() {
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // Without a valid session no API object is built and no spinner is shown, so the list
        // stays empty until a refresh reports the failure.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            //设置刷新
            swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            swipeRefresh.setRefreshing(true);
            //用保存的账户获取微博数据
            if (isFavorites) {
                mFavoriteAPI = new FavoritesAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
                mFavoriteAPI.favorites(count, page, mListener);
            } else {
                mStatusesAPI = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
                mStatusesAPI.userTimeline(Long.parseLong(mAccessToken.getUid()), 0L, 0L, count, page, false, 0, false, mListener);
            }
        }
    }

    /**
     * mListener serves the first load, refresh and paging alike, so its reset of the spinner,
     * footer and isLoad ends any of them.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String s) {
            // The loading state is cleared before parsing, so an empty or unusable reply still
            // unlocks the list.
            swipeRefresh.setRefreshing(false);
            isLoad = false;
            eView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(s)) {
                if (isFavorites) {
                    FavoriteList favorites = FavoriteList.parse(s);
                    // Rows are appended and page advanced only when the parse succeeded with a
                    // positive total and a non-null list; otherwise page stays so a later scroll
                    // retries the same page.
                    if (favorites != null && favorites.total_number > 0 && favorites.favoriteList != null) {
                        favoriteList.addAll(favorites.favoriteList);
                        page++;
                        fAdapter.notifyDataSetChanged();
                    }
                } else {
                    StatusList statuses = StatusList.parse(s);
                    if (statuses != null && statuses.total_number > 0 && statuses.statusList != null) {
                        // The raw reply for the user's own posts is saved under "meweibovaule",
                        // overwriting it on each successful page; commit writes it synchronously.
                        SharedPreferences sp = getSharedPreferences("meweibocase", MODE_PRIVATE);
                        sp.edit().putString("meweibovaule", s).commit();
                        statusList.addAll(statuses.statusList);
                        page++;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            swipeRefresh.setRefreshing(false);
            eView.setVisibility(View.GONE);
            isLoad = false;
            // On failure the state is reset just like on success and a short Snackbar reports the
            // error.
            if (recyclerview != null) {
                Snackbar.make(recyclerview, "加载失败", Snackbar.LENGTH_SHORT).show();
            }
        }
    };
}
