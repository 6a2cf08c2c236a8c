/*
 * Shows the signed-in user's mentions on a two-page tabbed screen: one page lists statuses from
 * the SDK's statuses mentions call, the other lists comments from the comments mentions call, each
 * in a pull-to-refresh RecyclerView. onCreate builds the tabs, inflates both pages, wires the
 * listeners, reads the stored token to create both API clients, and then starts the first request
 * for each page. Each page has its own list, page number, page size and loading flag. Its request
 * listener appends parsed results, advances the page and clears the loading UI, while the refresh
 * and scroll handlers reset or extend the list and call the matching load method.
 */
package com.selvovel.atao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.CommentsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.CommentList;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.weibo.atao.R;
import com.selvovel.atao.adapter.ToMeAapter;
import com.selvovel.atao.adapter.ToMeCommentAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class ToMeActivity extends BaseActivity {

    /**
     * Loading flags for the status page (w) and the comment page (r); while set, they block
     * scroll-triggered loads, and iswLoad also blocks touches on the status list.
     */
    private boolean iswLoad;
    private boolean isrLoad;
    private Toolbar toolbar;
    private MyApplication myApp;
    private TabLayout tabs;
    private ViewPager viewpager;
    private String[] datas;
    private ArrayList<View> viewList;
    private RecyclerView wrecyclerview;
    private LinearLayoutManager linManager;
    private ToMeAapter wadapter;
    private ArrayList<Status> wstatusList;
    private SwipeRefreshLayout wswiperefresh;
    private View wend;
    /**
     * Page size sent with each request and also the minimum list length before scrolling to the
     * end may fetch more; refresh resets both sizes to 20.
     */
    private int wcout =20;
    private int rcout =20;
    /**
     * Next page number to request; each starts at 1 and goes up by one only after a response that
     * yields items.
     */
    private int wpage =1;
    private int rpage =1;
    private ToMeCommentAdapter radapter;
    private ArrayList<Comment> rList;
    private RecyclerView frecyclerview;
    private SwipeRefreshLayout fswiperefresh;
    private View fend;
    private LinearLayoutManager flinManager;
    private StatusesAPI mStatusesAPI;
    private CommentsAPI rCommentsApi;
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        myApp = MyApplication.getmApplication();
        super.onCreate(savedInstanceState);
        // The steps below run in order: inittab must fill datas before the pager adapter's
        // getPageTitle reads it, and initView must create the lists and adapters before
        // initListioner attaches handlers to them.
        setContentView(R.layout.tome);
        toolbar = (Toolbar) findViewById(R.id.tomectivity_toolbar);
        setSupportActionBar(toolbar);
        setTranslucentStatus(toolbar);
        setTitle("@我");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        tabs = (TabLayout) findViewById(R.id.tomectivity_tabs);
        inittab();
        viewpager  = (ViewPager) findViewById(R.id.tomeactivity_viewpager);
        initView();
        viewpager.setAdapter(new pagerAdapter());
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which come from the
        // same datas array, so the titles match the ones inittab set.
        tabs.setupWithViewPager(viewpager);
        initListioner();
        init();
        // Both spinners are shown and both pages are requested at once, so each page fills in as
        // its own response arrives.
        showwLoad();
        showrLoad();
        loadWeibo();
        loadDataRcomments();
    }

    public void showwLoad() {
        // The spinner's end offset is 24dp converted to pixels: at a density of 2.0, for example,
        // applyDimension gives 48, and the int cast drops any fraction.
        wswiperefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        wswiperefresh.setRefreshing(true);
    }

    public void showrLoad() {
        fswiperefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        fswiperefresh.setRefreshing(true);
    }
    public void loadWeibo() {
        // Both API objects are created together in init(), so this check also covers mStatusesAPI.
        // Without a valid token, no request is sent, so the spinner stops and the list is freed.
        if (rCommentsApi != null) {
            // Sends wcout and wpage with the request; the result arrives later on mListener, which
            // clears iswLoad and the spinner.
            mStatusesAPI.mentions(0, 0, wcout, wpage, 0, 0, 0, false, mListener);
        } else {
            wswiperefresh.setRefreshing(false);
            iswLoad = false;
        }
    }
    public void loadDataRcomments() {
        // The comment page uses the same token check, so without a valid token its spinner stops
        // and no request goes out.
        if (rCommentsApi != null) {
            rCommentsApi.mentions(0,0,rcout,rpage,0,0, rListener);
        } else {
            fswiperefresh.setRefreshing(false);
        }
    }

    public void init() {

        // Both clients are created only when a stored token exists and its session is still valid;
        // otherwise both stay null and every load call just stops its spinner.
        mAccessToken= AccessTokenKeeper.readAccessToken(ToMeActivity.this);

        if (mAccessToken!=null&& mAccessToken.isSessionValid()){
            rCommentsApi =new CommentsAPI(this,"YOUR_WEIBO_APP_KEY",mAccessToken);
            mStatusesAPI =new StatusesAPI(this,"YOUR_WEIBO_APP_KEY",mAccessToken);
        }
    }

    public void inittab() {
        datas = getResources().getStringArray(R.array.tomeactivity_array);
        for(int i = 0; i < datas.length;i++) {
            TabLayout.Tab tab = tabs.newTab().setText(datas[i]);
            // Each tab is added unselected, with its index as its tag, and the first one is then
            // selected explicitly.
            tab.setTag(i);
            tabs.addTab(tab,false);
        }
        tabs.getTabAt(0).select();
    }

    public void initView() {
        viewList = new ArrayList<>();
        // Both pages are inflated from the same layout, so they share view ids; each lookup below
        // runs on its own inflated root rather than on the activity, so it gets the right page's
        // views.
        View wView = LayoutInflater.from(this).inflate(R.layout.weibo,null);
        View fView = LayoutInflater.from(this).inflate(R.layout.weibo,null);

        wswiperefresh = (SwipeRefreshLayout) wView.findViewById(R.id.videos_swipeRefresh);
        wrecyclerview = (RecyclerView) wView.findViewById(R.id.weibo_listview);
        linManager = new LinearLayoutManager(this);
        linManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrecyclerview.addItemDecoration(new Divder(20));
        wrecyclerview.setLayoutManager(linManager);
        wend = wView.findViewById(R.id.weibo_end);
        wstatusList = new ArrayList<>();
        wadapter = new ToMeAapter(wstatusList,this);
        wrecyclerview.setAdapter(wadapter);

        fswiperefresh = (SwipeRefreshLayout) fView.findViewById(R.id.videos_swipeRefresh);
        frecyclerview = (RecyclerView) fView.findViewById(R.id.weibo_listview);
        flinManager =new LinearLayoutManager(this);
        flinManager.setOrientation(LinearLayoutManager.VERTICAL);
        frecyclerview.addItemDecoration(new Divder(20));
        frecyclerview.setLayoutManager(flinManager);
        fend = fView.findViewById(R.id.weibo_end);
        rList = new ArrayList<>();
        radapter = new ToMeCommentAdapter(rList,this);
        frecyclerview.setAdapter(radapter);

        // List order sets page order: index 0 is the status page and index 1 is the comment page,
        // matching the order of the titles in datas.
        viewList.add(wView);
        viewList.add(fView);
    }

    public void initListioner(){
        // Swallow touches on the list while a load is in progress
        wrecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list can't be scrolled or tapped until
                // the pending status request finishes.
                return iswLoad;
            }
        });
        wadapter.setItemListioner(new ToMeAapter.WeiboItemListioner() {
            @Override
            public void itemListioner(int position,boolean isOther) {
                // isOther selects the retweeted status instead of the outer one. The chosen status
                // is handed to CommentsActivity through the application object, not through the
                // Intent, after first clearing the stored status.
                if (wstatusList!=null&&wstatusList.size()>0){
                    if (isOther){
                        Status s = wstatusList.get(position);
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s.retweeted_status);
                        Intent intent =new Intent(ToMeActivity.this,CommentsActivity.class);
                        startActivity(intent);
                    }else {
                        Status s = wstatusList.get(position);
                        MyApplication.getmApplication().setStatus(null);
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent =new Intent(ToMeActivity.this,CommentsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        wswiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Empties the list and resets it to page 1 before reloading, so the fresh first
                // page replaces the old items instead of being appended after them.
                wstatusList.clear();
                wadapter.notifyDataSetChanged();
                wcout = 20;
                wpage = 1;
                // Marking the page as loading blocks touches and scroll loads until mListener
                // answers.
                iswLoad = true;
                loadWeibo();
            }
        });

        wrecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new page is fetched only when no load is pending, the list holds at least
                // wcout items, and the last visible row is the last item. For example, with 20
                // items and row 19 visible, the request goes out with the current wpage (2 after
                // the first page) and the footer view is shown.
                if (!iswLoad&&wstatusList.size()>=wcout) {
                    if (linManager.findLastVisibleItemPosition() == wstatusList.size() - 1) {
                        if (wstatusList.size()>=wcout) {
                            iswLoad = true;
                            wend.setVisibility(View.VISIBLE);
                            loadWeibo();
                        }
                    }
                }
            }
        });

        fswiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Same reset as the status page, but it does not set isrLoad, so scroll loads on
                // this page are not blocked during a refresh.
                rList.clear();
                radapter.notifyDataSetChanged();
                rcout = 20;
                rpage = 1;
                loadDataRcomments();
            }
        });

        frecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same end-of-list rule as the status page, using isrLoad, rcout and flinManager.
                if (!isrLoad&&rList.size()>=rcout) {
                    if (flinManager.findLastVisibleItemPosition() == rList.size() - 1) {
                        if (rList.size()>=rcout) {
                            isrLoad = true;
                            fend.setVisibility(View.VISIBLE);
                            loadDataRcomments();
                        }
                    }
                }
            }
        });
    }

    private RequestListener rListener =new RequestListener() {
        @Override
        public void onComplete(String s) {

            // The loading state and UI are cleared first, whatever the response holds, so an empty
            // or unusable reply still leaves the page idle and ready to reload.
            isrLoad = false;
            fswiperefresh.setRefreshing(false);
            fend.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(s)){
                CommentList comments =CommentList.parse(s);
                // Items are appended and rpage is advanced only when the parsed total is positive
                // and the list is present; otherwise rpage stays the same, and the next scroll
                // load asks for the same page again.
                if (comments!=null&&comments.total_number>0&&comments.commentList!=null){
                    rList.addAll(comments.commentList);
                    rpage = rpage +1;
                    radapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            isrLoad =false;
            fend.setVisibility(View.GONE);
            fswiperefresh.setRefreshing(false);
            if (fswiperefresh!=null){
                // The snackbar is anchored to this page's refresh layout, so it appears over the
                // comment page.
                Snackbar.make(fswiperefresh,"加载失败",Snackbar.LENGTH_SHORT).show();
            }
        }
    };
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {

            wswiperefresh.setRefreshing(false);
            iswLoad = false;
            wend.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response)) {
                // Only a body that begins with a statuses object is parsed; any other non-empty
                // body is dropped without a message.
                if (response.startsWith("{\"statuses\"")) {
                    StatusList statuses = StatusList.parse(response);
                    // Same rule as the comment page: wpage only advances when items are actually
                    // appended.
                    if (statuses!=null&&statuses.total_number>0&&statuses.statusList!=null){
                        wstatusList.addAll(statuses.statusList);
                        wpage = wpage+1;
                        wadapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            wswiperefresh.setRefreshing(false);
            wend.setVisibility(View.GONE);
            iswLoad =false;
            if (wswiperefresh!=null){
                Snackbar.make(wswiperefresh,"加载失败",Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    class pagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pages are built once in initView and reused. The stored view is added and then
            // returned as the page key, which is why isViewFromObject can compare by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in viewList, so the next
            // instantiateItem can add it back.
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }

        @Override
        public int getCount() {
            return (viewList == null) ? 0 : viewList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat each page as changed, so any
            // notifyDataSetChanged on this adapter rebuilds both pages.
            return POSITION_NONE;
        }
    }
}
