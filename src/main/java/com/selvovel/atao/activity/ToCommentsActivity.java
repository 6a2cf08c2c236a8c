/*
 * Lists the comments the signed-in user has written, one page at a time. onCreate runs initView,
 * initListioner, init, showsLoad and loadDataScomments in that order: views and adapter, then
 * listeners, then the token and CommentsAPI, then the spinner and the first request.
 * Pull-to-refresh and scroll-to-end both go through loadDataScomments, and sListener appends each
 * parsed page, advances spage and clears issLoad.
 */
package com.selvovel.atao.activity;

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
import com.sina.weibo.sdk.openapi.CommentsAPI;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.CommentList;
import com.weibo.atao.R;
import com.selvovel.atao.adapter.ToCommentAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class ToCommentsActivity extends BaseActivity {
    private Toolbar toolbar;
    private View send;
    private RecyclerView frecyclerview;
    private SwipeRefreshLayout fswiperefresh;
    private ToCommentAdapter sadapter;
    /**
     * issLoad marks a request in flight; it blocks touches on the list and further page requests.
     */
    private boolean issLoad;
    /**
     * scout is the page size and the minimum row count before paging; spage is the next page to
     * request.
     */
    private int scout = 20, spage = 1;
    private LinearLayoutManager flinManager;
    private CommentsAPI sCommentsApi;
    private MyApplication myApp;
    private ArrayList<Comment> sList;
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        myApp = MyApplication.getmApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tocomment);

        toolbar = (Toolbar) findViewById(R.id.tocomment_toolbar);
        setSupportActionBar(toolbar);
        setTranslucentStatus(toolbar);
        setTitle("评论");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToCommentsActivity.this.finish();
            }
        });

        //初始化视图
        initView();
        //设置监听
        initListioner();
        //初始化数据
        init();
        //显示加载
        showsLoad();
        //加载评论信息
        loadDataScomments();
    }

    //初始化视图
    public void initView() {
        View view = findViewById(R.id.tocomment_weibo);
        fswiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.videos_swipeRefresh);
        frecyclerview = (RecyclerView) view.findViewById(R.id.weibo_listview);
        flinManager = new LinearLayoutManager(this);
        flinManager.setOrientation(LinearLayoutManager.VERTICAL);
        frecyclerview.addItemDecoration(new Divder(20));
        frecyclerview.setLayoutManager(flinManager);
        // send is the footer shown while a further page loads.
        send = findViewById(R.id.weibo_end);

        sList = new ArrayList<>();
        sadapter = new ToCommentAdapter(sList, this);
        frecyclerview.setAdapter(sadapter);
    }

    //显示刷新
    public void showsLoad() {
        fswiperefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        fswiperefresh.setRefreshing(true);
    }

    //初始化数据
    public void init() {
        //获取当前用户账户信息
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // With no valid session sCommentsApi stays null, and loadDataScomments then reports a
        // failure instead of requesting.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            //创建微博api接口类
            sCommentsApi = new CommentsAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
        }
    }

    //加载我发出的评论
    public void loadDataScomments() {
        if (sCommentsApi != null) {
            sCommentsApi.byME(0, 0, scout, spage, 0, sListener);
        } else {
            // With no API object no request is made, so the load fails at once.
            sListener.onWeiboException(new WeiboException("no valid token"));
        }
    }

    //监听
    public void initListioner() {
        //屏幕触摸事件
        frecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning issLoad consumes every touch while loading, freezing the list until
                // sListener clears it.
                return issLoad;
            }
        });
        fswiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh returns to page 1 and empties the list first, so the reply replaces the
                // rows.
                issLoad = true;
                scout = 20;
                spage = 1;
                sList.clear();
                sadapter.notifyDataSetChanged();
                loadDataScomments();
            }
        });
        //滑动
        frecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging needs no load in flight, at least scout rows and the last row visible;
                // with scout 20 and 40 rows loaded, seeing row 39 requests spage 3.
                if (!issLoad && sList.size() >= scout && flinManager.findLastVisibleItemPosition() == sList.size() - 1 && sList.size() >= scout) {
                    issLoad = true;
                    send.setVisibility(View.VISIBLE);
                    loadDataScomments();
                }
            }
        });
    }

    private RequestListener sListener = new RequestListener() {
        @Override
        public void onComplete(String s) {
            // Loading state is cleared before parsing, so an empty or unusable reply still unlocks
            // the list.
            issLoad = false;
            send.setVisibility(View.GONE);
            fswiperefresh.setRefreshing(false);
            if (!TextUtils.isEmpty(s)) {
                CommentList comments = CommentList.parse(s);
                // spage advances only on a parsed page with a positive total and a non-null list,
                // so a failed page is asked for again on the next scroll.
                if (comments != null && comments.total_number > 0 && comments.commentList != null) {
                    sList.addAll(comments.commentList);
                    spage++;
                    sadapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            issLoad = false;
            fswiperefresh.setRefreshing(false);
            send.setVisibility(View.GONE);
            // The failure Snackbar is anchored to the refresh layout.
            if (fswiperefresh != null) {
                Snackbar.make(fswiperefresh, "加载失败", Snackbar.LENGTH_SHORT).show();
            }
        }
    };
}
