/*
 * Robolectric tests of profiles (UserActivity), the following and followers lists
 * (FriendsActivity), the search screen and the unfollow entry of a feed row's menu. setUp signs
 * amy in and has her follow bo. Data is seeded with api.call under amy's, bo's or other users'
 * tokens, and server state is checked back with amyFollowsBo or users/show. Profiles are reached
 * either from the feed through openProfile or by nick through profileOf, and both wait for the
 * fans line so the account has loaded. The helper searchView finds the SearchView inside the
 * search screen's view tree.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.choose;
import static com.weibo.atao.ApiTestSupport.count;
import static com.weibo.atao.ApiTestSupport.list;
import static com.weibo.atao.ApiTestSupport.refresh;
import static com.weibo.atao.ApiTestSupport.row;
import static com.weibo.atao.ApiTestSupport.scrollToEnd;
import static com.weibo.atao.ApiTestSupport.text;
import static com.weibo.atao.ApiTestSupport.started;
import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvovel.atao.activity.FriendsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.SearchFriendActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.adapter.UserWeiboAdapter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by setUp: me is amy's token from signIn, so the app acts as amy; bo is bo's token for
     * api.call.
     */
    private String me;
    private String bo;

    @Before
    public void setUp() throws Exception {
        me = api.signIn(context, "amy");
        bo = api.token("bo");
        api.call(me, "friendships/create", "screen_name", "bo");
    }

    /** Whether amy is among bo's followers at the server. */
    private boolean amyFollowsBo() throws Exception {
        String uid = api.call(me, "users/show", "screen_name", "bo").getString("id");
        // Matches the quoted name anywhere in the followers response text, not a parsed field.
        return api.call(me, "friendships/followers", "uid", uid).toString().contains("\"amy\"");
    }

    /** Opens bo's profile as a tap on the avatar of bo's status in the feed does. */
    private UserActivity openProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = list(main.getSupportFragmentManager().getFragments().get(0).getView());
        // Row 0 is a status of bo's, the only account posting before the tests call this.
        waitFor(() -> count(feed) > 0);
        row(feed, 0).findViewById(R.id.weibo_icon).performClick();
        final UserActivity profile = started(main, UserActivity.class);
        // The fans line stays empty until the profile has loaded its counts, so non-empty text
        // marks the screen ready.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.useractivity_fans).length() > 0);
        return profile;
    }

    /** Opens a profile by name, as a name tap does, once its timeline has loaded. */
    private UserActivity profileOf(String nick) throws Exception {
        final UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                new Intent(context, UserActivity.class).putExtra("nick", nick)).setup().get();
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.useractivity_fans).length() > 0);
        // Idling the main looper runs whatever is still queued on the main thread before the
        // profile is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    @Test
    public void aProfileShowsTheTimelineTheFieldsAndThePhotos() throws Exception {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(bo);
        final boolean[] done = {false};
        // The photo status is posted through the SDK's StatusesAPI with bo's token so that it
        // carries a picture; the listener only flags completion and rethrows a failure.
        new StatusesAPI(context, "YOUR_APP_KEY", token).upload("有图", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                null, null, new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        done[0] = true;
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        throw e;
                    }
                });
        waitFor(() -> done[0]);
        // With the photo status and this one, bo has 2 statuses, follows no one and has amy as his
        // 1 fan, which the fans line shows.
        api.call(bo, "statuses/update", "status", "无图");
        UserActivity profile = openProfile();
        View root = profile.getWindow().getDecorView();
        assertEquals("bo", text(root, R.id.useractivity_nick));
        // The collapsing toolbar's own title is turned off, while the name shows in the nick view.
        assertFalse(((CollapsingToolbarLayout) root.findViewById(R.id.useractivity_fengmian).getParent()).isTitleEnabled());
        assertEquals("微博    2   关注   0   粉丝   1", text(root, R.id.useractivity_fans));
        assertEquals("昵称   bo", text(root, R.id.userindex_nick));
        assertEquals("性别   男", text(root, R.id.userindex_sex));
        assertEquals("认证  未认证", text(root, R.id.userindex_renzheng));
        ViewPager pager = (ViewPager) root.findViewById(R.id.useractivity_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting the third page makes the pager build it, so its list can be found among the
        // pager's children.
        pager.setCurrentItem(2);
        RecyclerView timeline = null;
        RecyclerView photos = null;
        // Both lists share the photo_listview id, so they are told apart by layout manager: a
        // LinearLayoutManager marks the timeline and any other the photo list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView l = (RecyclerView) pager.getChildAt(i).findViewById(R.id.photo_listview);
            if (l != null && l.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager) {
                timeline = l;
            } else if (l != null) {
                photos = l;
            }
        }
        assertEquals(2, count(timeline));
        // Only the upload has a picture, so the photo list has 1 cell for bo's 2 statuses, and
        // tapping it opens PhotosActivity at index 0.
        assertEquals(1, count(photos));
        row(photos, 0).performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("index", -1));
    }

    @Test
    public void theProfilesButtonUnfollowsAndFollowsAgain() throws Exception {
        api.call(bo, "statuses/update", "status", "你好");
        UserActivity profile = openProfile();
        final Button button = (Button) profile.findViewById(R.id.sendbtn);
        assertEquals("取消关注", button.getText().toString());
        // Following is shown as 取消关注 with the button selected; each click flips the text and the
        // selection once the server answers.
        assertTrue(button.isSelected());
        button.performClick();
        waitFor(() -> "关注".contentEquals(button.getText()));
        assertFalse(button.isSelected());
        // The change is checked on the server as well as on the button.
        assertFalse(amyFollowsBo());
        button.performClick();
        waitFor(() -> "取消关注".contentEquals(button.getText()));
        assertTrue(amyFollowsBo());
    }

    @Test
    public void theProfilesButtonFollowsSomeoneNotYetFollowed() throws Exception {
        // cy posts but amy does not follow cy, so the profile opens with 关注 and the button
        // unselected.
        api.call(api.token("cy"), "statuses/update", "status", "你好");
        final Button button = (Button) profileOf("cy").findViewById(R.id.sendbtn);
        assertEquals("关注", button.getText().toString());
        assertFalse(button.isSelected());
        button.performClick();
        waitFor(() -> "取消关注".contentEquals(button.getText()));
        assertTrue(api.call(me, "users/show", "screen_name", "cy").getBoolean("following"));
    }

    @Test
    public void aProfileOpenedOverAnotherLeavesItsRowsToIt() throws Exception {
        api.call(bo, "statuses/update", "status", "bo的微博");
        api.call(api.token("cy"), "statuses/update", "status", "cy的微博");
        UserActivity first = profileOf("bo");
        // A second profile is opened and closed over the first; bo's timeline in the first still
        // holds bo's rows afterwards.
        profileOf("cy").finish();
        ViewPager pager = (ViewPager) first.findViewById(R.id.useractivity_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView l = (RecyclerView) pager.getChildAt(i).findViewById(R.id.photo_listview);
            // Only the list with a UserWeiboAdapter is tapped, and its row 0 sets MyApplication's
            // status to bo's.
            if (l != null && l.getAdapter() instanceof UserWeiboAdapter) {
                row(l, 0).performClick();
            }
        }
        assertEquals("bo的微博", MyApplication.getmApplication().getStatus().text);
    }

    @Test
    public void aRowsMenuUnfollowsTheAuthor() throws Exception {
        api.call(bo, "statuses/update", "status", "你好");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = list(main.getSupportFragmentManager().getFragments().get(0).getView());
        waitFor(() -> count(feed) > 0);
        // Success is confirmed first by the toast and then on the server.
        choose(row(feed, 0).findViewById(R.id.weibo_more), "取消关注");
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(amyFollowsBo());
    }

    @Test
    public void followingAndFollowersListPageRefreshAndOpenProfiles() throws Exception {
        for (int i = 1; i <= 200; i++) {
            // A token is asked for each name before amy follows it; the search test relies on
            // token alone to make an account findable.
            api.token("友" + i);
            api.call(me, "friendships/create", "screen_name", "友" + i);
        }
        // bo follows amy, so her followers list has exactly 1 row, while her following list has bo
        // plus the 200.
        api.call(bo, "friendships/create", "screen_name", "amy");
        FriendsActivity following = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(context, FriendsActivity.class).putExtra("friends", true)).setup().get();
        final View page = following.findViewById(R.id.friends_weibo);
        final RecyclerView list = list(page);
        // 201 followed accounts fill a first page of 200; scrolling to the end loads the last one,
        // and a refresh returns to the first page.
        waitFor(() -> count(list) == 200);
        scrollToEnd(list);
        waitFor(() -> count(list) == 201);
        refresh(page);
        waitFor(() -> count(list) == 200);

        FriendsActivity followers = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(context, FriendsActivity.class).putExtra("friends", false)).setup().get();
        final RecyclerView fans = list(followers.findViewById(R.id.friends_weibo));
        waitFor(() -> count(fans) == 1);
        row(fans, 0).performClick();
        // A row tap starts a profile carrying the follower's name as the nick extra.
        assertEquals("bo", shadowOf(followers).getNextStartedActivity().getStringExtra("nick"));
    }

    /**
     * Depth-first search that returns the first SearchView at or below v, or null when the tree
     * holds none; the loop only runs for ViewGroups.
     */
    private static SearchView searchView(View v) {
        if (v instanceof SearchView) {
            return (SearchView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchListsAccountsAndTopicsThatOpenTheProfileOrTheComposer() throws Exception {
        api.token("春风");
        api.call(bo, "statuses/update", "status", "#春游# 去公园");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        SearchView field = searchView(search.getWindow().getDecorView());
        // No account or topic matches 无人, so the screen only shows a toast.
        field.setQuery("无人", true);
        waitFor(() -> "无相关用户".equals(ShadowToast.getTextOfLatestToast()));

        // 春 matches the account 春风 and the topic 春游 from bo's hashtag; the loop does not rely on
        // their order and checks each row by its name.
        field.setQuery("春", true);
        final RecyclerView list = list(search.findViewById(R.id.search_content));
        waitFor(() -> count(list) == 2);
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            row.performClick();
            Intent opened = shadowOf(search).getNextStartedActivity();
            if (text(row, R.id.friends_item_name).equals("春风")) {
                assertEquals(UserActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("春风", opened.getStringExtra("nick"));
            } else {
                assertEquals("春游", text(row, R.id.friends_item_name));
                assertEquals(SendWeiboActivity.class.getName(), opened.getComponent().getClassName());
                // A topic row opens the composer with action 4 and the topic as the suggestion
                // extra.
                assertEquals(4, opened.getIntExtra("action", -1));
                assertEquals("春游", opened.getStringExtra("suggestion"));
            }
        }

        // A name with plus signs comes back exactly as typed, as the only row.
        api.token("c++");
        field.setQuery("c++", true);
        waitFor(() -> count(list) == 1);
        assertEquals("c++", text(row(list, 0), R.id.friends_item_name));
    }
}
