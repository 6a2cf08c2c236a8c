/*
 * Shows one Weibo user's profile screen for the screen name passed in the "nick" extra. It reads
 * the stored token and requests that user's timeline. The first non-empty response fills three
 * pager pages: profile text, a timeline list and a three-column photo grid. The response also
 * fills the header counts and images. statusList and photos are shared between the response
 * listener and the two RecyclerView adapters. Taps pass a Status to PhotosActivity or
 * CommentsActivity through MyApplication's single status holder. The follow button's label and
 * action come from user.following once the response has set user.
 */
package com.selvovel.atao.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.openapi.models.User;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.adapter.PotoAdapter;
import com.selvovel.atao.adapter.UserWeiboAdapter;
import com.selvovel.atao.mode.Divder;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class UserActivity extends BaseActivity {
	private SimpleDraweeView image,icon;
	private TabLayout tabs;
	private TextView text,nicktv,tnick,tsex,trenzheng,ttag,tcity,tsign;
	private Toolbar toolbar;
	private Button btn;
	private String[] datas;
	private ViewPager viewpager;
	private  String nick;
	private ArrayList<View> viewList;
	private RecyclerView wrecyclerview,recyclerview;
	private PotoAdapter adapter;
	private UserWeiboAdapter wadapter;
	private LinearLayoutManager wlinManager;
	private Oauth2AccessToken mAccessToken;
    private StatusesAPI 	  mStatusesAPI;
    private ArrayList<Status> statusList;
    private ArrayList<String> photos;
    private User user;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useractivity);
		image=(SimpleDraweeView) findViewById(R.id.useractivity_fengmian);
		// The cover image height is 40% of the display height, so a 1920-pixel-tall screen gives
		// 768 pixels.
		CollapsingToolbarLayout.LayoutParams p=new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.FILL_PARENT, (int) (getWindowManager().getDefaultDisplay().getHeight()*0.4));
		image.setLayoutParams(p);
		icon=(SimpleDraweeView) findViewById(R.id.useractivity_icon);
		tabs=(TabLayout) findViewById(R.id.useractivity_tabs);
		
		text=(TextView) findViewById(R.id.useractivity_fans);
		nicktv=(TextView) findViewById(R.id.useractivity_nick);
	    toolbar=(Toolbar) findViewById(R.id.useractivity_toolbar);
	    setSupportActionBar(toolbar);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// init writes the nick into nicktv, so it must run after nicktv is looked up above.
		// initView must run before the pager is set, because it fills viewList and creates the
		// adapters that initListioner uses.
		init();
		initView();
		inittab();
		viewpager.setAdapter(pagerAdapter);
		// The tab titles come from the pager adapter's getPageTitle, which reads datas. So inittab
		// must have filled datas before this call.
		tabs.setupWithViewPager(viewpager);
		
		initListioner();
		
	}

	public void initListioner(){
		adapter.setListener(new PotoAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClickListener(int position) {
				// Wraps every collected photo URL in a new Status so PhotosActivity can read them
				// from the shared holder. The "index" extra is the grid position that was tapped.
				Status s=new Status();
				s.pic_urls=photos;
				MyApplication.getmApplication().setStatus(s);
				Intent intent=new Intent(UserActivity.this, PhotosActivity.class);
				Bundle b=new Bundle();
				b.putInt("index", position);
				intent.putExtras(b);
				startActivity(intent);
				
			}
		});
		
		wadapter.setItemListioner(new UserWeiboAdapter.WeiboItemListioner() {
			@Override
			public void itemListioner(int position, boolean isOther) {
					// isOther selects the retweeted original instead of the status that wraps it.
					// Either way, the chosen Status goes to CommentsActivity through the shared
					// holder.
					if (isOther) {
						Status s=statusList.get(position);
						MyApplication.getmApplication().setStatus(null);
						MyApplication.getmApplication().setStatus(s.retweeted_status);
						Intent intent=new Intent(UserActivity.this, CommentsActivity.class);
						startActivity(intent);
					}else{
						
						Status s=statusList.get(position);
						MyApplication.getmApplication().setStatus(null);
						MyApplication.getmApplication().setStatus(s);
						Intent intent=new Intent(UserActivity.this, CommentsActivity.class);
						startActivity(intent);
					}
				finish();
			}
		});
	}
	/**
	 * Pages are added in the order profile, timeline, photos, and this order must match the
	 * useractivity_array titles. Both list pages inflate the same layout, so each photo_listview
	 * is found inside its own page view.
	 */
	public void initView(){
		viewpager=(ViewPager) findViewById(R.id.useractivity_viewpager);
		viewList=new ArrayList<View>();
		View index=LayoutInflater.from(this).inflate(R.layout.userindex_view, null);
        View weibo=LayoutInflater.from(this).inflate(R.layout.photoview, null);
        View photo=LayoutInflater.from(this).inflate(R.layout.photoview, null);
        viewList.add(index);viewList.add(weibo);viewList.add(photo);
          tnick=(TextView) index.findViewById(R.id.userindex_nick);
          tsex=(TextView) index.findViewById(R.id.userindex_sex);
          trenzheng=(TextView) index.findViewById(R.id.userindex_renzheng);
          ttag=(TextView) index.findViewById(R.id.userindex_tag);
          tcity=(TextView) index.findViewById(R.id.userindex_city);
          tsign=(TextView) index.findViewById(R.id.userindex_sign);
          
          wrecyclerview=(RecyclerView) weibo.findViewById(R.id.photo_listview);
          wlinManager = new LinearLayoutManager(this);
          wlinManager.setOrientation(LinearLayoutManager.VERTICAL);
          wrecyclerview.addItemDecoration(new Divder(20));
          wrecyclerview.setLayoutManager(wlinManager);
          statusList=new ArrayList<Status>();
          // The adapter gets the same list that the response listener appends to. A
          // notifyDataSetChanged call is then enough to show new statuses.
          wadapter=new UserWeiboAdapter(statusList,this);
          wrecyclerview.setAdapter(wadapter);
          
          photos=new ArrayList<String>();
          recyclerview=(RecyclerView) photo.findViewById(R.id.photo_listview);
          adapter=new PotoAdapter(R.layout.photo_item, this, photos);
          // Three vertical columns. GAP_HANDLING_NONE stops the grid from moving items around to
          // close gaps between columns of different heights.
          StaggeredGridLayoutManager staggeredManager=new  StaggeredGridLayoutManager (3,  StaggeredGridLayoutManager.VERTICAL);
          recyclerview.addItemDecoration(new Divder(3));
          recyclerview.setLayoutManager(staggeredManager);
          staggeredManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
          recyclerview.setAdapter(adapter);
          
	}
	public void inittab(){
       datas=getResources().getStringArray(R.array.useractivity_array);
       for(int i = 0; i < datas.length; i++) {
			TabLayout.Tab tab = tabs.newTab().setText(datas[i]);
			// The tag is the tab's index, and the tab is added unselected.
			tab.setTag(i);
			tabs.addTab(tab, false);
		}
	}
	public void init(){
		mAccessToken =  AccessTokenKeeper.readAccessToken(this);
		nick=getIntent().getStringExtra("nick");
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
				// Field initializers run before onCreate, so this first request asks for page 1
				// with 20 statuses. The other arguments are left at zero or false.
				mStatusesAPI = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
	 		    mStatusesAPI.userTimeline(nick, 0, 0, count, page, false, 0, false, wListener);
         }
		nicktv.setText(nick);
	}
	/**
	 * The number of statuses per request, and the page to ask for next. page goes up by one after
	 * each non-empty response.
	 */
	private int count = 20;
    private int page = 1;
	private RequestListener wListener=new RequestListener() {
		
		@Override
		public void onWeiboException(WeiboException arg0) {
			Toast.makeText(UserActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onComplete(String json) {
			// An empty body, or a parse with no statuses, is ignored without any message. Only
			// onWeiboException shows the failure toast.
			if (!TextUtils.isEmpty(json)) {
				StatusList statuses = StatusList.parse(json);
				// All four checks must pass before statusList.get(0) below can be relied on to
				// have an element.
				if (statuses != null && statuses.total_number > 0&&statuses.statusList!=null&&statuses.statusList.size()>0) {
					statusList.addAll(statuses.statusList);
					page++;
					wadapter.notifyDataSetChanged();
					initPotos();
					// The profile fields are all read from the author of the first status in the
					// list.
					user=statusList.get(0).user;
					text.setText("微博    "+Utils.getNumberText(user.statuses_count)+
							"   关注   "+Utils.getNumberText(user.friends_count)+
							"   粉丝   "+Utils.getNumberText(user.followers_count));
					tnick.setText("昵称   "+user.screen_name);
					tsex.setText("性别   "+Utils.getSex(user.gender));
					if (user.verified) {
						trenzheng.setText("认证  "+user.verified_reason);
					}else{
						trenzheng.setText("认证  "+"未认证");
					}
					tcity.setText("所在地   "+user.location);
					tsign.setText("简介   "+user.description);
					ttag.setText("博客  "+user.url);
					
					Uri uri=Uri.parse(user.cover_image_phone);
					image.setImageURI(uri);
					Uri iuri=Uri.parse(user.avatar_hd);
					icon.setImageURI(iuri);
					// Rebuilds the options menu so onCreateOptionsMenu reads the user just set and
					// shows the right follow state.
					invalidateOptionsMenu();
				}
			}
		}
	};
	/**
	 * Walks the whole statusList, skips statuses whose pic_urls is null, and appends each URL to
	 * photos, which the grid adapter shares.
	 */
	public void initPotos(){
		
		for (int i = 0; i < statusList.size(); i++) {
			ArrayList<String> p=statusList.get(i).pic_urls;
			if (p!=null) {
				photos.addAll(p);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	PagerAdapter pagerAdapter=new PagerAdapter() {
          @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	  // The page view itself is the key object, so isViewFromObject can compare by
        	  // identity.
        	  container.addView(viewList.get(position));
			return viewList.get(position);
		}
        @Override
        public void destroyItem(ViewGroup container, int position,
        		Object object) {
        	container.removeView(viewList.get(position));
        }
		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			
			return v == arg1;
		}
		@Override
		public int getCount() {
			
			// Returns 0 while viewList is still null, before initView runs.
			return viewList==null?0:viewList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			
			// Indexed by page position, so datas needs at least as many entries as viewList
			// (three).
			return datas[position];
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter is
			// notified.
			return POSITION_NONE;
		}
	};
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.userweibo_menu, menu);
		MenuItem item=menu.findItem(R.id.action_bar_subtitle);
		btn=(Button) item.getActionView().findViewById(R.id.sendbtn);
		// The button says whether the account follows this user, and starts as "取消关注" until
		// the timeline sets user. The selected state decides whether a click unfollows or follows.
		if (btn!=null) {
			boolean following = user == null || user.following;
			btn.setText(following ? "取消关注" : "关注");
			btn.setSelected(following);
			btn.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			btn.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View view) {
			      	// Fades the button in from fully transparent to opaque over 100 ms as feedback
			      	// for the tap.
			      	ObjectAnimator.ofFloat(btn,View.ALPHA,new float[]{0.0f,1.0f}).setDuration(100).start();
			      	// Taps do nothing until a valid token exists and the timeline has set user. A
			      	// selected button unfollows, and an unselected one follows; btn is passed to
			      	// the action along with the user id parsed as a long.
			      	if (mAccessToken!=null&&mAccessToken.isSessionValid()&&user!=null) {
			      		if (btn.isSelected()) {
			      			WeiboAction.deleteUser(UserActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken,Long.parseLong(user.id), user.name, btn);
						}else {
							WeiboAction.addUser(UserActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken,Long.parseLong(user.id), user.name, btn);
						}
					}
			      	
			      }
			 });
		}
		return true;
	}
}
