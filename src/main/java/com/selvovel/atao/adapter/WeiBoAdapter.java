/*
 * Binds a list of weibo Status objects to rows inflated from R.layout.weibo_item.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its child views once and routes
 * clicks on the row and on its embedded repost box to the static WeiboItemListioner.
 * onBindViewHolder fills the text, time, avatar, picture grids and repost box for one position,
 * and wires the overflow menu, picture taps and avatar taps to other activities. The chosen Status
 * reaches those activities through MyApplication.setStatus before startActivity, not through
 * intent extras. Menu actions first need a valid stored access token; without one the login screen
 * opens instead.
 */
package com.selvovel.atao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.mode.SodukuGridView;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class WeiBoAdapter extends RecyclerView.Adapter<WeiBoAdapter.ViewHolder> {
    /**
     * The caller's list is stored as is, so the owner can change it and then call a notify method.
     */
    private ArrayList<Status> statusList;
    /**
     * An Activity is kept because the handlers start activities, show toasts and read system
     * services on it.
     */
    private Activity context;

    public WeiBoAdapter(ArrayList<Status> statusList, Activity context) {
        this.statusList = statusList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data exists.
        return statusList == null ? 0 : statusList.size();
    }

    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(final ViewHolder v, int position) {
        final Status s = statusList.get(position);
        // Stays empty when the status has no poi; it is passed as the last argument to
        // Utils.sortNick.
        String title = "";
        if (s.poi != null) {
            title = s.poi.title;
        }
        // LinkMovementMethod lets any clickable spans in the formatted text react to taps.
        v.content.setMovementMethod(LinkMovementMethod.getInstance());
        // A status without a user passes a null id instead of failing.
        v.content.setText(Utils.sortNick(s.text, R.attr.colorAccent, context, v.content,
                s.user == null ? null : s.user.id, 0, title));
        // Display time and source are joined with two spaces on one line.
        v.time.setText(Utils.displayWeiboTime(s.created_at) + "  " + Utils.sortSource(s.source));
        // A new listener is made on every bind so it captures this row's Status; a recycled holder
        // therefore never acts on the item it showed before.
        v.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu pop = Utils.showWeiboMenu(context, v.more, R.menu.weibo_menu);
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The token is read when the item is clicked, not at bind time, so a login
                        // made after the list was shown is picked up.
                        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken
                                (context);
                        if (mAccessToken != null && mAccessToken.isSessionValid()) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_soucang:
                                    // Long.parseLong throws NumberFormatException if the status id
                                    // is not numeric.
                                    WeiboAction.addFavorites(context, "YOUR_APP_KEY",
                                            mAccessToken,
                                            Long.parseLong(s.id));
                                    break;
                                case R.id.menu_comments:
                                    // SendWeiboActivity gets the Status through the application
                                    // object; the "action" extra, 1 here and 2 in the repost
                                    // branch, separates the two uses.
                                    MyApplication.getmApplication().setStatus(s);
                                    Intent cintent = new Intent(context,
                                            SendWeiboActivity.class);
                                    Bundle cb = new Bundle();
                                    cb.putInt("action", 1);
                                    cintent.putExtras(cb);
                                    context.startActivity(cintent);
                                    break;
                                case R.id.menu_copy:
                                    ClipboardManager clip = (ClipboardManager) context
                                            .getSystemService(Context
                                                    .CLIPBOARD_SERVICE);
                                    // Copies the raw status text, not the formatted text shown in
                                    // the row.
                                    clip.setText(s.text);
                                    Toast.makeText(context, "复制成功", Toast
                                            .LENGTH_SHORT).show();
                                    break;
                                case R.id.menu_zhuanfa:
                                    MyApplication.getmApplication().setStatus(s);
                                    Intent intent = new Intent(context,
                                            SendWeiboActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("action", 2);
                                    intent.putExtras(b);
                                    context.startActivity(intent);
                                    break;
                                case R.id.menu_destroy:
                                    // Uses the author's numeric id and screen name from the status
                                    // being shown.
                                    WeiboAction.deleteUser(context, "YOUR_APP_KEY",
                                            mAccessToken, Long.parseLong(s.user.id), s.user
                                                    .screen_name, null);
                                    break;
                            }
                        } else {
                            // With no valid session, every menu item leads to the login screen
                            // instead.
                            context.startActivity(new Intent(context, LoginActivityManage
                                    .class));
                        }
                        // Always reports the click as handled, whichever branch ran.
                        return true;
                    }
                });

            }
        });
        // The grid is shown only when there are pictures; the explicit GONE below is needed
        // because a recycled holder may still show the previous item's grid.
        if (s.pic_urls != null && s.pic_urls.size() > 0) {
            v.recyclerview.setVisibility(View.VISIBLE);
            StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
            v.recyclerview.setAdapter(adapter);
            v.recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped picture's index within the grid, not the row
                    // position, and is sent as "index".
                    MyApplication.getmApplication().setStatus(s);
                    Intent intent = new Intent(context, PhotosActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("index", position);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
        } else {
            v.recyclerview.setVisibility(View.GONE);
        }
        if (s.user != null) {
            v.name.setText(s.user.name);
            v.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserActivity.class);
                    // UserActivity receives the author's nickname under "nick", not the user id.
                    intent.putExtra("nick", s.user.name);
                    context.startActivity(intent);
                }
            });
            // The HD avatar address is parsed into a Uri for the ImageView.
            Uri uri = Uri.parse(s.user.avatar_hd);
            v.icon.setImageURI(uri);
        }
        if (s.retweeted_status != null) {
            // The repost box is shown only when the status quotes another one; it is hidden again
            // in the else branch for recycled holders.
            v.other.setVisibility(View.VISIBLE);
            // Final so the picture click listener below can capture the quoted status.
            final Status ss = s.retweeted_status;
            if (ss.user != null) {

                String stitle = "";
                if (ss.poi != null) {
                    stitle = ss.poi.title;
                }
                v.ocontext.setMovementMethod(LinkMovementMethod.getInstance());
                // The quoted author is prefixed as "@name:" so it appears before the quoted text.
                v.ocontext.setText(Utils.sortNick("@" + ss.user.name + ":" + ss.text, R.attr
                        .colorAccent, context, v.ocontext, ss.user.id, 0, stitle));
            } else {
                // A quoted status with no user gets a fixed notice instead of its text.
                v.ocontext.setText("抱歉，此微博已被作者删除。");
            }
            if (ss.pic_urls != null && ss.pic_urls.size() > 0) {
                v.orecyclerview.setVisibility(View.VISIBLE);
                StatusAdapter adapter = new StatusAdapter(ss.pic_urls, context, 2);
                v.orecyclerview.setAdapter(adapter);
                v.orecyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long
                            id) {
                        // Tapping a picture in the repost box hands the quoted status, not the
                        // outer one, to PhotosActivity.
                        MyApplication.getmApplication().setStatus(ss);
                        Intent intent = new Intent(context, PhotosActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("index", position);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
            } else {
                v.orecyclerview.setVisibility(View.GONE);
            }
        } else {
            v.other.setVisibility(View.GONE);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup v, int position) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so layout params resolve.
        View item = LayoutInflater.from(v.getContext()).inflate(R.layout.weibo_item, v, false);
        ViewHolder holder = new ViewHolder(item);
        return holder;
    }

    /**
     * Static, so one listener is shared by every WeiBoAdapter and every ViewHolder, which reads it
     * directly.
     */
    static WeiboItemListioner itemListioner;

    public WeiboItemListioner getItemListioner() {
        return itemListioner;
    }

    public void setItemListioner(WeiboItemListioner itemListioner) {
        // Writes the static field, so the newest setter call wins for all instances.
        this.itemListioner = itemListioner;
    }

    /**
     * Looks up the row's views once so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView more;
        TextView name;
        TextView content;
        TextView time;
        SodukuGridView recyclerview;

        View other;
        TextView ocontext;
        SodukuGridView orecyclerview;

        public ViewHolder(View v) {
            super(v);
            // A click on the row reports isother false; a click on the repost box reports true.
            // getPosition is read at click time, so it reflects the row's current position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListioner.itemListioner(getPosition(), false);
                }
            });
            icon = (ImageView) v.findViewById(R.id.weibo_icon);
            more = (ImageView) v.findViewById(R.id.weibo_more);
            name = (TextView) v.findViewById(R.id.weibo_name);
            content = (TextView) v.findViewById(R.id.weibo_context);
            time = (TextView) v.findViewById(R.id.weibo_time);
            recyclerview = (SodukuGridView) v.findViewById(R.id.gridViewlistview);
            // The repost text and grid are looked up inside the repost container, not the whole
            // row.
            other = v.findViewById(R.id.weibo_other);
            ocontext = (TextView) other.findViewById(R.id.oweibo_context);
            orecyclerview = (SodukuGridView) other.findViewById(R.id.oweibo_listview);
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListioner.itemListioner(getPosition(), true);
                }
            });
        }
    }

    /**
     * Callback for row clicks: position is the row and isother tells whether the repost box was
     * clicked.
     */
    public interface WeiboItemListioner {
        void itemListioner(int position, boolean isother);
    }
}
