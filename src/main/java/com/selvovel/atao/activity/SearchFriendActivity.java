/*
 * Runs a search screen that sends a submitted query to the Weibo search API for users and for
 * statuses, and lists the parsed users in a RecyclerView. onCreate sets up the toolbar and then
 * init builds the API client and the list. The listeners are attached later, from
 * onCreateOptionsMenu, because initListioner needs the SearchView that only the menu creates.
 * Submitting, pull-to-refresh and scrolling to the end each fire loadUser and loadWeibo, and both
 * replies go through the one mListener. The isLoad flag and the count field are shared by all of
 * these paths.
 */
package com.selvovel.atao.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.SearchAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.JsonParse;
import com.selvovel.atao.adapter.SearchUserAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class SearchFriendActivity extends BaseActivity {
	private MyApplication myApp;
	private Toolbar toolbar;
	private SearchView searchView;
	private LinearLayoutManager linManager;
	private RecyclerView recyclerview;
	private View eView;
	private View content;
	private SwipeRefreshLayout swiperefresh;
	private SearchUserAdapter adapter;
	private ArrayList<User> users;
	private String query;
	private SearchAPI searchApi;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Result count sent with each request. It starts at 20, is reset to 20 on a new query or
	 * refresh, and grows by 20 after every reply that parses to at least one user. The scroll
	 * listener also compares it with users.size().
	 */
	private int count = 20;
	private int page = 1;
	/**
	 * True while a refresh or paging request is pending. It blocks list touches and further
	 * paging. mListener clears it, and so do the load methods when they refuse to send.
	 */
	private boolean isLoad;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		myApp = MyApplication.getmApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		toolbar = (Toolbar) findViewById(R.id.search_toolbar);
		setSupportActionBar(toolbar);
		setTranslucentStatus(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchFriendActivity.this.finish();
			}
		});
		setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	/**
	 * users is created once here and handed to the adapter. Later code only clears it or appends
	 * to it and never replaces it, so the adapter and the scroll check always see the same list.
	 */
	public void init() {
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		searchApi = new SearchAPI(this, "YOUR_APP_KEY", mAccessToken);
		content = findViewById(R.id.search_content);
		swiperefresh = (SwipeRefreshLayout) content
				.findViewById(R.id.videos_swipeRefresh);
		eView = content.findViewById(R.id.weibo_end);
		recyclerview = (RecyclerView) content.findViewById(R.id.weibo_listview);
		linManager = new LinearLayoutManager(this);
		linManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.addItemDecoration(new Divder(20));
		recyclerview.setLayoutManager(linManager);
		users = new ArrayList<User>();
		adapter = new SearchUserAdapter(users, this);
		recyclerview.setAdapter(adapter);
	}

	/**
	 * Does nothing without a valid token and a non-empty query, apart from stopping the spinner
	 * and freeing the list.
	 * It shares mListener with loadUser, so its response is also parsed as users and appended to
	 * users.
	 */
	public void loadWeibo(boolean isShow) {
		if (mAccessToken != null && mAccessToken.isSessionValid()
				&& query != null && !query.equals("")) {
			if (isShow) {
				// A spinner started from code needs an explicit offset to be visible. 24dp is
				// converted to pixels first, for example 48px at a display density of 2.0.
				swiperefresh.setProgressViewOffset(false, 0, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
								getResources().getDisplayMetrics()));
				swiperefresh.setRefreshing(true);
			}
			searchApi.statuses(query, count, mListener);
		} else {
			swiperefresh.setRefreshing(false);
			isLoad = false;
		}
	}

	/**
	 * Sends the user search for query with the current count, optionally showing the spinner. With
	 * no valid session or a null or empty query it stops the spinner and clears isLoad instead, so
	 * paging cannot stay blocked.
	 */
	public void loadUser(boolean isShow) {
		if (mAccessToken != null && mAccessToken.isSessionValid()
				&& query != null && !query.equals("")) {
			if (isShow) {
				swiperefresh.setProgressViewOffset(false, 0, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
								getResources().getDisplayMetrics()));
				swiperefresh.setRefreshing(true);
			}
			searchApi.users(query, count, mListener);
		} else {
			swiperefresh.setRefreshing(false);
			isLoad = false;
		}
	}

	/**
	 * Requires searchView to be non-null. It is called only from onCreateOptionsMenu after that
	 * check.
	 */
	public void initListioner() {
		// Swallow touches on the list while a load is in progress
		recyclerview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return isLoad;
			}
		});

		// The listener is registered through a static method on the adapter class, not on this
		// adapter instance.
		SearchUserAdapter.setOnItemListioner(new SearchUserAdapter.SearchItemInterface() {

			@Override
			public void itemListioner(int position) {
				User u = users.get(position);
				// Users without a suggestion open UserActivity by screen name. Entries with a
				// suggestion open the composer with action 4, which prefills the text as a topic.
				if (u.suggestion == null || u.suggestion.equals("")) {
					Intent intent = new Intent(SearchFriendActivity.this,
							UserActivity.class);
					intent.putExtra("nick", u.screen_name);
					startActivity(intent);
				} else {
					// Clears the shared status so the composer does not pick up one chosen
					// earlier.
					MyApplication.getmApplication().setStatus(null);
					Intent intent = new Intent(SearchFriendActivity.this,
							SendWeiboActivity.class);
					Bundle b = new Bundle();
					b.putInt("action", 4);
					b.putString("suggestion", u.suggestion);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Empties the list and resets count before loading, so results from the old query
				// are not mixed in.
				users.clear();
				adapter.notifyDataSetChanged();
				count = 20;
				SearchFriendActivity.this.query = query;
				loadUser(true);
				loadWeibo(true);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returns true so that typing alone never starts a search.
				return true;
			}
		});
		swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				users.clear();
				adapter.notifyDataSetChanged();
				count = 20;
				isLoad = true;
				loadUser(false);
				loadWeibo(false);
			}
		});
		recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {

				super.onScrollStateChanged(recyclerView, newState);
				// Pages only when idle, with the last row visible and at least count users loaded.
				// Example: with count 40 and 40 users, reaching index 39 loads more. With 25 users
				// and count 40, the last reply was short and no request is sent.
				if (!isLoad
						&& !swiperefresh.isRefreshing()
						&& linManager.findLastVisibleItemPosition() == users
								.size() - 1 && users.size() >= count) {
					isLoad = true;
					eView.setVisibility(View.VISIBLE);
					loadUser(false);
					loadWeibo(false);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.serachmenu, menu);
		SearchManager search = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		// Without the action view, none of the touch, item, query, refresh or scroll listeners are
		// installed.
		if (searchView != null) {
			searchView.setQueryHint("搜索人或微博");
			searchView.setQueryRefinementEnabled(false);
			// Opens the search field expanded instead of as an icon.
			searchView.setIconified(false);
			initListioner();
		}
		return true;
	}

	/**
	 * Both the user and the status requests report here. Each reply on its own stops the spinner,
	 * clears isLoad, hides the footer, appends its users and raises count.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			swiperefresh.setRefreshing(false);
			isLoad = false;
			eView.setVisibility(View.GONE);
			// An empty reply and a reply that parses to no users both end in the same toast.
			if (!TextUtils.isEmpty(response)) {
				ArrayList<User> list = JsonParse.searchUserListPare(response);
				if (list != null && list.size() > 0) {
					users.addAll(list);
					count = count + 20;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SearchFriendActivity.this, "无相关用户",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SearchFriendActivity.this, "无相关用户",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Resets the same state as a success, so a later scroll or refresh can retry. users and
		// count stay unchanged.
		@Override
		public void onWeiboException(WeiboException e) {
			swiperefresh.setRefreshing(false);
			eView.setVisibility(View.GONE);
			isLoad = false;
			Toast.makeText(SearchFriendActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}
	};
}
