/*
 * Lists either the accounts the signed-in user follows or that user's followers, chosen by the
 * boolean extra "friends" (default true), and sets the title to match. init builds the friendships
 * API only when the stored token is valid. loadFriends and loadFans then request page page of cout
 * users for the token's uid, and mListener appends the parsed users and advances page. Refresh
 * restarts from page 1, scrolling to the last row requests the next page, and isLoad blocks
 * overlapping requests. Tapping a row opens UserActivity with that user's screen name.
 */
package com.selvovel.atao.activity;

import android.content.Intent;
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
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.JsonParse;
import com.selvovel.atao.adapter.FriendsAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class FriendsActivity extends BaseActivity {
    private MyApplication myApp;
    private Toolbar toolbar;
    private Oauth2AccessToken mAccessToken;
    /**
     * Page size per request, and the list size that must be reached before paging further.
     */
    private int cout = 200;
    private int page = 1;
    private RecyclerView recyclerview;
    private ArrayList<User> users;
    private FriendsAdapter fAdapter;
    private LinearLayoutManager linManager;
    private boolean isLoad;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True lists followed accounts and false lists followers; it is read once in onCreate and
     * reused by refresh and paging.
     */
    private boolean isFriends;
    /**
     * Footer shown while a next page loads and hidden in both listener callbacks.
     */
    private View eView;
    private FriendshipsAPI friendshipsApi;
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            swipeRefresh.setRefreshing(false);
            isLoad = false;
            eView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response)) {
                ArrayList<User> userlist = JsonParse.userListPare(response);
                if (userlist.size() > 0) {
                    users.addAll(userlist);
                    page++;
                }
            }
            // Called outside the size check so the view matches users even when no new users came
            // back, e.g. after a refresh cleared the list.
            fAdapter.notifyDataSetChanged();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            isLoad = false;
            eView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (recyclerview != null) {
                Snackbar.make(recyclerview, "加载失败", Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        myApp = MyApplication.getmApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);
        toolbar = (Toolbar) findViewById(R.id.friends_actionbar);
        setTranslucentStatus(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsActivity.this.finish();
            }
        });
        // The list, spinner and end marker sit inside the friends_weibo view, so they are looked
        // up from it rather than from the activity.
        View f = findViewById(R.id.friends_weibo);
        eView = f.findViewById(R.id.weibo_end);
        recyclerview = (RecyclerView) f.findViewById(R.id.weibo_listview);
        swipeRefresh = (SwipeRefreshLayout) f.findViewById(R.id.videos_swipeRefresh);
        linManager = new LinearLayoutManager(this);
        linManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.addItemDecoration(new Divder(20));
        recyclerview.setLayoutManager(linManager);
        users = new ArrayList<User>();
        fAdapter = new FriendsAdapter(users, this);
        recyclerview.setAdapter(fAdapter);
        // init must run before loadFriends or loadFans, because both use friendshipsApi.
        init();
        showLoad();
        isFriends = getIntent().getBooleanExtra("friends", true);
        if (isFriends) {
            loadFriends();
            setTitle("关注");
        } else {
            loadFans();
            setTitle("粉丝");
        }
        initListioner();
    }

    public void showLoad() {
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefresh.setRefreshing(true);
    }

    public void loadFriends() {
        // With no valid token no request is sent and mListener is not called, so the loading
        // indicators are left as they are.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            // The signed-in user's uid from the token is parsed to a long; a non-numeric uid
            // throws NumberFormatException.
            friendshipsApi.friends(Long.parseLong(mAccessToken.getUid()), cout, page,
                    false, mListener);
        }
    }

    public void loadFans() {
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            friendshipsApi.followers(Long.parseLong(mAccessToken.getUid()), cout, page,
                    false, mListener);
        }
    }

    public void init() {
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            friendshipsApi = new FriendshipsAPI(this, "YOUR_APP_KEY", mAccessToken);
        }
    }

    public void initListioner() {
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLoad;
            }
        });
        // Registered through a static setter on FriendsAdapter; position indexes users, so it must
        // follow the adapter's order.
        FriendsAdapter.setOnItemListioner(new FriendsAdapter.SearchItemInterface() {
            @Override
            public void itemListioner(int position) {
                Intent in = new Intent(FriendsActivity.this, UserActivity.class);
                in.putExtra("nick", users.get(position).screen_name);
                FriendsActivity.this.startActivity(in);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                users.clear();
                fAdapter.notifyDataSetChanged();
                cout = 200;
                page = 1;
                // Set before loading so that touches and scroll paging stay blocked until
                // mListener clears it.
                isLoad = true;
                if (isFriends) {
                    loadFriends();
                } else {
                    loadFans();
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
                // Paging needs no request in flight, no refresh spinner, and the last visible row
                // to be the last user. The inner check then needs at least cout users, e.g. 200,
                // so a first reply shorter than a full page stops further paging.
                if (!isLoad && !swipeRefresh.isRefreshing() && linManager.findLastVisibleItemPosition() == users.size() - 1) {
                    if (users.size() >= cout) {
                        isLoad = true;
                        eView.setVisibility(View.VISIBLE);
                        if (isFriends) {
                            loadFriends();
                        } else {
                            loadFans();
                        }
                    }
                }
            }
        });
    }
}
