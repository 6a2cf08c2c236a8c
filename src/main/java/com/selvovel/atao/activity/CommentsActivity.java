/*
 * Shows the comments of the status held in MyApplication as a paged list. init reads the stored
 * token and, if it is valid and a status exists, builds the comments API and asks for the first
 * page. Each reply lands in mListener, which appends the parsed comments to cList, advances page
 * and hides the loading views. Pull-to-refresh clears the list and restarts at page 1, and
 * scrolling to the end asks for the next page. isLoad marks a request in flight: while it is true,
 * touches on the list are swallowed and no further page is requested.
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

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.CommentsAPI;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.CommentList;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.adapter.CommentsAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class CommentsActivity extends BaseActivity {
    /**
     * Status whose comments are listed, read from MyApplication in onCreate; its id string is
     * parsed to a long for every request.
     */
    private Status s;
    /**
     * Page size sent with each request, and also the minimum list size before a next page is
     * fetched.
     */
    private int count = 20;
    /**
     * 1-based number of the next page to request; it moves forward only when a reply brings
     * comments.
     */
    private int page = 1;
    private RecyclerView recyclerview;
    private Toolbar toolbar;
    private LinearLayoutManager linManager;
    private CommentsAdapter adapter;
    private boolean isLoad;
    private CommentsAPI commentApi;
    private SwipeRefreshLayout swiperefresh;
    private View eView;
    private Oauth2AccessToken mAccessToken;
    private ArrayList<Comment> cList;
    /**
     * Shared by the first load, refresh and paging. It clears every busy indicator first, so a
     * failed or empty reply still ends the loading state.
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            isLoad = false;
            eView.setVisibility(View.GONE);
            swiperefresh.setRefreshing(false);
            if (!TextUtils.isEmpty(response)) {
                CommentList comments = CommentList.parse(response);
                // total_number above zero and a non-null list are both needed. An empty or
                // unparsable reply leaves page unchanged, so the same page is requested again next
                // time.
                if (comments != null && comments.total_number > 0 && comments.commentList != null) {
                    cList.addAll(comments.commentList);
                    page++;
                    adapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        public void onWeiboException(WeiboException e) {
            isLoad = false;
            eView.setVisibility(View.GONE);
            swiperefresh.setRefreshing(false);
            if (recyclerview != null) {
                Snackbar.make(recyclerview, "加载失败", Snackbar.LENGTH_SHORT).show();
            }
        }


    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        eView = findViewById(R.id.comments_end);
        toolbar = (Toolbar) findViewById(R.id.comments_toolbar);
        setTranslucentStatus(toolbar);
        setSupportActionBar(toolbar);
        setTitle("微博正文");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentsActivity.this.finish();
            }
        });
        // Must be read before init, which needs it to build the request.
        s = MyApplication.getmApplication().getStatus();
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.comments_swipeRefresh);
        // The end offset is 24 dp converted to pixels, e.g. 48 px on a density-2.0 screen. The
        // spinner is shown at once because init below starts the first request.
        swiperefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swiperefresh.setRefreshing(true);
        recyclerview = (RecyclerView) findViewById(R.id.comments_content);
        linManager = new LinearLayoutManager(this);
        linManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.addItemDecoration(new Divder(20));
        recyclerview.setLayoutManager(linManager);
        cList = new ArrayList<Comment>();
        adapter = new CommentsAdapter(cList, this, s);
        recyclerview.setAdapter(adapter);
        init();
        initListioner();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * commentApi is created only when the token is valid and a status is stored; without them no
     * request is sent and the load fails at once.
     */
    public void init() {
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            if (s != null) {
                commentApi = new CommentsAPI(this, "YOUR_APP_KEY", mAccessToken);
                commentApi.show(Long.parseLong(s.id), 0, 0, count, page, 0, mListener);
            }
        }
        if (commentApi == null) {
            mListener.onWeiboException(new WeiboException("no valid token or status"));
        }
    }

    public void initListioner() {
        recyclerview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list ignores touches while a page is
                // loading.
                return isLoad;
            }
        });
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears the list and resets paging so the next response is requested as page 1.
                count = 20;
                page = 1;
                isLoad = true;
                cList.clear();
                adapter.notifyDataSetChanged();
                // Without an API object the refresh is ended through the failure path, which stops
                // the spinner and shows the error message.
                if (commentApi == null) {
                    mListener.onWeiboException(new WeiboException("no valid token or status"));
                    return;
                }
                commentApi.show(Long.parseLong(s.id), 0, 0, count, page, 0, mListener);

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
                // A next page is requested only when nothing is loading, at least one full page of
                // count items is held, and the last visible position equals cList.size() + 1. With
                // 20 comments that means position 21.
                if (!isLoad && cList.size() >= count && linManager.findLastVisibleItemPosition() == cList.size() + 1) {
                    if (cList.size() >= count) {
                        isLoad = true;
                        eView.setVisibility(View.VISIBLE);
                        commentApi.show(Long.parseLong(s.id), 0, 0, count, page, 0, mListener);
                    }
                }
            }
        });
    }


}
