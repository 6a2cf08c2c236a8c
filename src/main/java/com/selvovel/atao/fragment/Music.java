/*
 * Shows a vertical list of timeline statuses fetched through the Weibo SDK's StatusesAPI, with
 * pull-to-refresh and loading of more pages at the bottom. onCreateView builds the view once, then
 * init sends the first request and initListioner wires the touch, item, refresh and scroll
 * handlers. All three request sites report to mListener, which clears isLoad and the progress
 * indicators, appends the parsed statuses, advances page and stores the raw JSON in
 * SharedPreferences keyed by user id. When a response carries no statuses or the request fails
 * while the list is empty, the stored JSON is shown instead.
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
import com.selvovel.atao.adapter.MusicAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class Music extends BaseFragment{

	private View mView;

	private View eView;

	private RecyclerView recyclerview;

	/**
	 * Number of statuses asked for per request.
	 */
	private int count = 20;

	/**
	 * One-based number of the next page to request; it goes up by one after each page is appended
	 * and is reset to 1 on refresh.
	 */
	private int page = 1;

	private ArrayList<Status> statusList;

	/**
	 * True while a request is in flight; refresh and scroll set it, and both listener callbacks
	 * clear it.
	 */
	private boolean isLoad;

	private LinearLayoutManager linManager;

	private SwipeRefreshLayout swipeRefresh;

	private StatusesAPI mStatusesAPI;

	private Oauth2AccessToken mAccessToken;

	private MusicAdapter adapter;

	private FragmentListioner fListioner;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in mView and returned on later calls, so setup and the first
		// request run once per fragment instance and the loaded list survives view recreation.
		if(mView ==null) {
			mView = inflater.inflate(R.layout.weibo, container, false);
			eView = mView.findViewById(R.id.weibo_end);
			recyclerview = (RecyclerView) mView.findViewById(R.id.weibo_listview);
			swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.videos_swipeRefresh);
			linManager = new LinearLayoutManager(getActivity());
			linManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerview.addItemDecoration(new Divder(20));
			recyclerview.setLayoutManager(linManager);
			statusList = new ArrayList<>();
			// The adapter is given this same statusList, so changing the list in place and calling
			// notifyDataSetChanged updates the screen.
			adapter = new MusicAdapter(statusList, getActivity());
			recyclerview.setAdapter(adapter);
			// init needs swipeRefresh already found, and it creates mStatusesAPI, which the
			// listeners wired next call into.
			init();
			initListioner();
		}
		return mView;
	}

	public void initListioner(){
		recyclerview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true while loading consumes each touch, so the list cannot be scrolled
				// or tapped until the request finishes.
				return isLoad;
			}
		});
		adapter.setItemListioner(new MusicAdapter.WeiboItemListioner() {
			@Override
			public void itemListioner(int position,boolean isOther) {
				// isOther picks the reposted status (retweeted_status) instead of the outer one;
				// either way the status is handed over through the application object, not the
				// intent.
				if(isOther) {
					Status s = statusList.get(position);
					MyApplication.getmApplication().setStatus(null);
					MyApplication.getmApplication().setStatus(s.retweeted_status);
					Intent intent = new Intent(getActivity(), CommentsActivity.class);
					startActivity(intent);
				}else {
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
				// With page at 1, onComplete clears the list before appending, so the refreshed
				// page replaces the old content.
				count = 20;
				page = 1;
				isLoad = true;
				mStatusesAPI.friendsTimeline(0l, 0l, count, page, false, 4, false, mListener);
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
				// Keeps this listener from starting a second request while one is running or the
				// refresh spinner shows.
				if (isLoad || swipeRefresh.isRefreshing()) return;
				// With 20 items and index 19 last visible, page (2 after the first load) is
				// requested. The size check matters because an empty list gives -1 on both sides,
				// since -1 is RecyclerView.NO_POSITION.
				if (linManager.findLastVisibleItemPosition() == statusList.size() - 1 && statusList.size()>0) {
					isLoad = true;
					eView.setVisibility(View.VISIBLE);
					mStatusesAPI.friendsTimeline(0l, 0l, count, page, false, 4, false, mListener);
				}
			}
		});

	}

	private RequestListener mListener = new RequestListener(){
		@Override
		public void onComplete(String response) {
			// Indicators are reset before the response is inspected, so even an empty or
			// unexpected body ends the loading state.
			swipeRefresh.setRefreshing(false);
			isLoad = false;
			eView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0&&statuses.statusList!=null) {
						// Each successful page overwrites the stored copy, so after page 2 loads
						// only page 2 is kept.
						if(getActivity()!=null&&!getActivity().isFinishing()){
							SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid()+"musiccase", Context.MODE_PRIVATE);
							s.edit().putString(mAccessToken.getUid()+"musicvuale", response).commit();
						}
						if(page ==1){
							statusList.clear();
						}
						statusList.addAll(statuses.statusList);
						page++;
						adapter.notifyDataSetChanged();
					}else {
						// The stored copy is used only when nothing is on screen, so it never
						// mixes with live pages.
						if(statusList.size()<=0&&getActivity()!=null) {
							SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid() + "musiccase", Context.MODE_PRIVATE);
							String json = s.getString(mAccessToken.getUid() + "musicvuale", null);
							if (json != null) {
								StatusList ostatuses = StatusList.parse(json);
								if(ostatuses!=null) {
									statusList.addAll(ostatuses.statusList);
									// page advances by one, as after a live load, so the next
									// scroll asks for the following page.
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
			if(getActivity()!=null&&!getActivity().isFinishing()) {
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
			// A failure falls back to the stored JSON under the same rule as an empty response:
			// only while the list is empty.
			if(statusList.size()<=0&&getActivity()!=null) {
				SharedPreferences s = getActivity().getSharedPreferences(mAccessToken.getUid() + "musiccase", Context.MODE_PRIVATE);
				String json = s.getString(mAccessToken.getUid() + "musicvuale", null);
				if (json != null) {
					StatusList ostatuses = StatusList.parse(json);
					if(ostatuses!=null) {
						statusList.addAll(ostatuses.statusList);
						page++;
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Reads the saved token and lowers the spinner by 24dp converted to pixels (72px at density
	 * 3.0). It then shows the spinner and requests the first page with count 20 and page 1.
	 */
	public void init() {
		mAccessToken = AccessTokenKeeper.readAccessToken(getActivity());
		swipeRefresh.setProgressViewOffset(false,0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		swipeRefresh.setRefreshing(true);
		mStatusesAPI = new StatusesAPI(getActivity(), "YOUR_APP_KEY", mAccessToken);
		mStatusesAPI.friendsTimeline(0l, 0l, count, page, false, 4, false, mListener);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old container so onCreateView can hand it to a new
		// one, since a View can have only one parent.
		if(mView!=null){
			ViewGroup view = (ViewGroup) mView.getParent();
			view.removeView(mView);
		}
	}

	/**
	 * fListioner is only stored and returned here.
	 */
	public FragmentListioner getfListioner() {
		return fListioner;
	}

	public void setfListioner(FragmentListioner fListioner) {
		this.fListioner = fListioner;
	}
}
