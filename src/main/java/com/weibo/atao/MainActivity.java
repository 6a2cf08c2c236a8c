/*
 * Main screen: a toolbar, a sliding side panel with the user's profile and shortcuts, and a tabbed
 * pager of four fragments. onCreate reads the stored access token, builds the tabs and fills the
 * panel from the cached user JSON. With a valid session it then fetches the user again and sets up
 * the pager; otherwise it opens the login screen. The user field decides whether panel clicks open
 * their target or the login screen, and SharedPreferences files named from the token's uid cache
 * both the user and the emotions responses.
 */
package com.weibo.atao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.activity.FriendsActivity;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.SearchFriendActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.SettingActivity;
import com.selvovel.atao.activity.StatWrapper;
import com.selvovel.atao.activity.ShouCangActivity;
import com.selvovel.atao.activity.ToCommentsActivity;
import com.selvovel.atao.activity.ToMeActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.activity.WebActivity;
import com.selvovel.atao.fragment.BaseFragment;
import com.selvovel.atao.fragment.Foost;
import com.selvovel.atao.fragment.Music;
import com.selvovel.atao.fragment.Video;
import com.selvovel.atao.fragment.WeiBo;
import com.selvovel.atao.mode.Emotions;
import com.selvovel.atao.mode.PagerEnabledSlidingPaneLayout;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Set in onCreate, so it points at the most recently created MainActivity.
     */
    public static MainActivity instance;
    private Oauth2AccessToken mAccessToken;
    private RelativeLayout appxBannerContainer;
    private BDBannerAd bannerAdView;
    private BDInterstitialAd appxInterstitialAdView;
    private TabLayout tabs;
    private String[] datas;
    private Toolbar toolbar;

    /**
     * Null until the cached JSON or the network response parses; onClick uses it to choose between
     * the target screen and login.
     */
    private User user;
    /**
     * Needs userlayout, which onCreate assigns before calling this. The cache it reads is the one
     * initUser writes, e.g. uid "123" gives prefs file "123usercase" and key "123uservuale". This
     * lets the panel show data before the network answers.
     */
    public void initUserFindById(){

        usericon=(SimpleDraweeView)userlayout.findViewById(R.id.manage_icon);
        usernick=(TextView)userlayout.findViewById(R.id.manage_name);
        u_weibo=(TextView)userlayout.findViewById(R.id.manage_weibo);
        u_guanzhu=(TextView)userlayout.findViewById(R.id.manage_guanzhu);
        u_fensi=(TextView)userlayout.findViewById(R.id.manage_fensi);

        userlayout.findViewById(R.id.manage_setting).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_icon).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_weibo).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_fensi).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_guanzhu).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_atme).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_mecomment).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_mesoucang).setOnClickListener(this);
        userlayout.findViewById(R.id.manage_aoubt).setOnClickListener(this);

        if(mAccessToken!=null){
            SharedPreferences sf=getSharedPreferences(mAccessToken.getUid()+"usercase",Context.MODE_PRIVATE);
            String js=sf.getString(mAccessToken.getUid()+"uservuale",null);
            if(js!=null){
                user=User.parse(js);
                if(user!=null){
                    loadIcon(user);
                    usernick.setText(user.name);
                    // Each stat text is a label, a newline, then the count.
                    u_weibo.setText(Utils.fmatText("微博\n"+String.valueOf(user.statuses_count),3));
                    u_guanzhu.setText(Utils.fmatText("关注\n"+String.valueOf(user.friends_count),3));
                    u_fensi.setText(Utils.fmatText("粉丝\n"+String.valueOf(user.followers_count),3));
                }
            }
        }
    }
    /**
     * getCount is 0 until initviewpager fills views, so the pager stays empty without a valid
     * session. getPageTitle indexes datas, so R.array.tabs needs at least as many entries as there
     * are fragments (four).
     */
    FragmentPagerAdapter adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return views==null?0:views.size();
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas[position];
        }
    };
    /**
     * Time of the last back press that showed the exit toast. Its starting value is 0, so the
     * first press always shows the toast.
     */
    private long btime;
    /**
     * Keeps the interstitial ad from being shown more than once per activity instance.
     */
    private boolean isShowBDI;
    private PagerEnabledSlidingPaneLayout mSlidingPaneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView inflates the layout, because the layout
        // contains a SimpleDraweeView.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        MainActivity.instance=this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        addButton=(FloatingActionButton)findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        userlayout=findViewById(R.id.userlayout);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        mSlidingPaneLayout=(PagerEnabledSlidingPaneLayout)findViewById(R.id.sliding_layout);
        leftlayout=(RelativeLayout)findViewById(R.id.sliding_list);
        tabs=(TabLayout)findViewById(R.id.tabs);
        // Side pane width is two thirds of the display width, e.g. 1080 px gives 720 px.
        SlidingPaneLayout.LayoutParams p=new SlidingPaneLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()*2/3,ViewGroup.LayoutParams.MATCH_PARENT);
        leftlayout.setLayoutParams(p);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_18dp);
        // The navigation icon toggles the side pane open and closed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               if(mSlidingPaneLayout.isOpen()){
                   mSlidingPaneLayout.closePane();
               }else{
                   mSlidingPaneLayout.openPane();
               }
            }
        });
        BDAutoUpdateSDK.silenceUpdateAction(this);
        // The token is read before initUserFindById, which builds its cache keys from the token's
        // uid.
        mAccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        inittab();
        initUserFindById();

        // Without a valid session the pager never gets its adapter, and only the login screen is
        // launched.
        if(mAccessToken!=null&&mAccessToken.isSessionValid()){
            initUser();
            initviewpager();
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, which come from
            // the same datas array.
            tabs.setupWithViewPager(viewpager);
        }else{
            startActivity(new Intent(this,LoginActivityManage.class));
        }
        // The emotions and both ads load whether or not the session is valid.
        loademotions();
        loadBDI();
        loadBannerad();
    }

    /**
     * Adds one unselected tab per string in R.array.tabs and tags each tab with its index.
     */
    public void inittab(){
        datas=getResources().getStringArray(R.array.tabs);
        for (int i = 0; i <datas.length; i++) {
            TabLayout.Tab t = tabs.newTab().setText(datas[i]);
            t.setTag(i);
            tabs.addTab(t,false);
        }
    }

    private ArrayList<BaseFragment> views;
    private TextView u_guanzhu;
    private TextView u_fensi;
    private TextView u_weibo;
    private TextView usernick;
    private SimpleDraweeView usericon;
    private View userlayout;
    private ViewPager viewpager;
    private RelativeLayout leftlayout;
    /**
     * The order of the add calls fixes the page positions 0 to 3, which must line up with the
     * titles in datas.
     */
    public void initviewpager(){
        views=new ArrayList<BaseFragment>();
        WeiBo wb=new WeiBo();
        Music mc=new Music();
        Video video=new Video();
        Foost ft=new Foost();
        views.add(wb);views.add(mc);views.add(video);views.add(ft);
        viewpager.setAdapter(adapter);
    }
    private FloatingActionButton addButton;

    /**
     * Each web shortcut opens WebActivity with the page address in the "murl" extra. Every item,
     * including unmatched ids, is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.maction_search:
                Intent t=new Intent(this,SearchFriendActivity.class);
                startActivity(t);
                break;
            case R.id.action_hotweibo:
                Intent wt=new Intent(this,WebActivity.class);
                wt.putExtra("murl","http://m.weibo.cn/p/index?containerid=102803");
                startActivity(wt);
                break;
            case R.id.action_hothuadi:
                Intent ht=new Intent(this,WebActivity.class);
                ht.putExtra("murl","http://m.weibo.cn/p/index?containerid=100803");
                startActivity(ht);
                break;
            case R.id.action_yinyue:
                Intent yt=new Intent(this,WebActivity.class);
                yt.putExtra("murl","http://m.weibo.cn/p/index?containerid=10140310001");
                startActivity(yt);
                break;
            case R.id.action_dianying:
                Intent dt=new Intent(this,WebActivity.class);
                dt.putExtra("murl","http://m.weibo.cn/p/index?containerid=10100310001");
                startActivity(dt);
                break;
            case R.id.action_shousuo:
                Intent st=new Intent(this,WebActivity.class);
                st.putExtra("murl","http://m.weibo.cn/searchs");
                startActivity(st);
                break;
        }
        return true;
    }
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater mi=new MenuInflater(this);
        mi.inflate(R.menu.mainmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the token again and parses its uid as a long; a non-numeric uid throws
     * NumberFormatException. A non-empty response that parses updates the panel and is cached as
     * raw text under the keys initUserFindById reads. Errors are ignored, so the panel keeps any
     * cached values.
     */
    public void initUser(){
        mAccessToken=AccessTokenKeeper.readAccessToken(this);
        UsersAPI useApi=new UsersAPI(this,"YOUR_WEIBO_APP_KEY",mAccessToken);
        long uid=Long.parseLong(mAccessToken.getUid());
        useApi.show(uid, new RequestListener() {
            @Override
            public void onComplete(String s) {
                if(!TextUtils.isEmpty(s)){
                    user=User.parse(s);
                    if(user!=null){
                        loadIcon(user);
                        usernick.setText(user.name);
                        u_weibo.setText(Utils.fmatText("微博\n"+String.valueOf(user.statuses_count),3));
                        u_guanzhu.setText(Utils.fmatText("关注\n"+String.valueOf(user.friends_count),3));
                        u_fensi.setText(Utils.fmatText("粉丝\n"+String.valueOf(user.followers_count),3));
                        SharedPreferences sf=getSharedPreferences(mAccessToken.getUid()+"usercase",Context.MODE_PRIVATE);
                        // commit writes the preference synchronously before returning.
                        sf.edit().putString(mAccessToken.getUid()+"uservuale",s).commit();
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {

            }
        });
    }
    /**
     * Fresco loads the user's avatar_hd address into the panel icon.
     */
    public void loadIcon(User user){
        Uri uri= Uri.parse(user.avatar_hd);
        usericon.setImageURI(uri);
    }


    /**
     * Entries that need the user open the login screen while user is null. manage_aoubt and
     * manage_setting open their screens regardless.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                if(user!=null){
                    Intent sendIntent=new Intent(this, SendWeiboActivity.class);
                    sendIntent.putExtra("name",user.name);
                    sendIntent.putExtra("suggestion","");
                    sendIntent.putExtra("action",0);
                    startActivity(sendIntent);
                }else{
                    startActivity(new Intent(this,LoginActivityManage.class));
                }

                break;
            case R.id.manage_icon:
                if(user!=null){
                    Intent intent=new Intent(this,UserActivity.class);
                    intent.putExtra("nick",user.name);
                    startActivity(intent);
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_weibo:
                if(user!=null){
                    Intent sintent=new Intent(this,ShouCangActivity.class);
                    // The "shoucang" extra separates the two ShouCangActivity entries: false here,
                    // true for manage_mesoucang.
                    sintent.putExtra("shoucang",false);
                    startActivity(sintent);
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_guanzhu:
                Intent gintent=new Intent(this,FriendsActivity.class);
                // The "friends" extra is true for manage_guanzhu and false for manage_fensi; both
                // open FriendsActivity.
                gintent.putExtra("friends",true);
                if(user!=null){
                    startActivity(gintent);
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_fensi:
                Intent fintent=new Intent(this,FriendsActivity.class);
                fintent.putExtra("friends",false);
                if(user!=null){
                    startActivity(fintent);
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_atme:
                if(user!=null){
                    startActivity(new Intent(this, ToMeActivity.class));
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_mecomment:
                if(user!=null){
                    startActivity(new Intent(this,ToCommentsActivity.class));
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_mesoucang:
                if(user!=null){
                    Intent sintent=new Intent(this,ShouCangActivity.class);
                    sintent.putExtra("shoucang",true);
                    startActivity(sintent);
                }else  startActivity(new Intent(this,LoginActivityManage.class));
                break;
            case R.id.manage_aoubt:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.manage_setting:
                startActivity(new Intent(this, LoginActivityManage.class));
                break;
        }
    }
    /**
     * Dereferences mAccessToken, so it needs a non-null token. The cache lives in prefs file
     * uid+"escase" under key uid+"esvuale". When that entry is missing or empty, the emotions are
     * requested, parsed into the application and cached raw; otherwise the cached text is parsed
     * directly.
     */
    public void loademotions(){
        SharedPreferences sf=getSharedPreferences(mAccessToken.getUid()+"escase",Context.MODE_PRIVATE);
        String js=sf.getString(mAccessToken.getUid()+"esvuale",null);
        if(js==null||js.equals("")){
            final StatusesAPI statuApi = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
            statuApi.emotions("face", "cnname", new RequestListener() {
                @Override
                public void onComplete(String r) {
                    if(r!=null){
                        MyApplication.getmApplication().setEs(Emotions.Parse(r));
                        SharedPreferences sf=getSharedPreferences(mAccessToken.getUid()+"escase",Context.MODE_PRIVATE);
                        sf.edit().putString(mAccessToken.getUid()+"esvuale",r).commit();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {

                }
            });
        }else{
            MyApplication.getmApplication().setEs(Emotions.Parse(js));
        }

    }
    /**
     * Creates the interstitial and starts loading it with loadAd; showing happens later, in the
     * load-success callback.
     */
    public void loadBDI(){
        appxInterstitialAdView = new BDInterstitialAd(this , "YOUR_BAIDU_APP_KEY" , "YOUR_BAIDU_INTERSTITIAL_SECRET");
        appxInterstitialAdView.setAdListener(new BDInterstitialAd.InterstitialAdListener() {

            @Override
            public void onAdvertisementViewWillStartNewIntent() {

            }

            @Override
            public void onAdvertisementViewDidShow() {

            }

            @Override
            public void onAdvertisementViewDidHide() {

            }

            @Override
            public void onAdvertisementViewDidClick() {

            }

            @Override
            public void onAdvertisementDataDidLoadSuccess() {
                // 只有当广告日志数据加载成功后才调用此方法
                if (appxInterstitialAdView.isLoaded() && !isShowBDI) {
                    appxInterstitialAdView.showAd();
                    isShowBDI=true;
                    // Closes any open option or menu panels, so they don't stay open over the
                    // interstitial.
                    MainActivity.this.getWindow().closeAllPanels();
                }
            }

            @Override
            public void onAdvertisementDataDidLoadFailure() {

            }
        });

        appxInterstitialAdView.loadAd();
    }
    /**
     * Builds the banner, attaches an empty listener and adds the banner to the
     * appx_banner_container layout.
     */
    public void loadBannerad(){
        // 创建广告View
        bannerAdView = new BDBannerAd(this, "YOUR_BAIDU_APP_KEY", "YOUR_BAIDU_BANNER_SECRET");
        // 设置广告尺寸
        bannerAdView.setAdSize(1);

        bannerAdView.setAdListener(new BDBannerAd.BannerAdListener() {

            @Override
            public void onAdvertisementViewWillStartNewIntent() {

            }

            @Override
            public void onAdvertisementViewDidShow() {

            }

            @Override
            public void onAdvertisementViewDidClick() {

            }

            @Override
            public void onAdvertisementDataDidLoadSuccess() {

            }

            @Override
            public void onAdvertisementDataDidLoadFailure() {

            }
        });
        appxBannerContainer = (RelativeLayout) findViewById(R.id.appx_banner_container);
        appxBannerContainer.addView(bannerAdView);
    }

    /**
     * Back pressed twice within 2000 ms ends the process. Example: btime 0, press at 10000 gives a
     * toast and btime 10000. A press at 11500 (gap 1500) exits, while a press at 12500 (gap 2500)
     * shows the toast again. Returning true consumes the back key, so the activity is not finished
     * the default way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)){
                long ltime = System.currentTimeMillis();

                if ((ltime - btime)>=2 * 1000){
                    btime = System.currentTimeMillis();
                    Toast.makeText(MainActivity.this.getApplicationContext(), "连续按两次退出", Toast.LENGTH_SHORT).show();
                }else{
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is paired with a StatWrapper.onPause call in onPause.
        StatWrapper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatWrapper.onPause(this);
    }



}
