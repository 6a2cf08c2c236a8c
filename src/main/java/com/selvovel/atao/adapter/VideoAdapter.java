/*
 * Shows a list of Weibo SDK Status objects as weibo_item rows in a RecyclerView owned by an
 * Activity. The static nested ViewHolder sends taps on the whole row (flag false) and on the
 * retweet block (flag true) to a static WeiboItemListioner, so every instance of this adapter
 * shares one listener. onBindViewHolder fills text, time and source, author name and HD avatar, an
 * image grid and an optional retweet block, and shows or hides each part on every bind. The
 * overflow menu checks the stored access token on each choice, then favourites, reposts, comments,
 * calls WeiboAction.deleteUser or copies the text, or else opens the login screen.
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

/**
 * The adapter keeps the given list by reference, so the caller must issue RecyclerView notify
 * calls after changing it.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * postion is the holder's position at tap time; is is true only when the retweet block was
     * tapped.
     */
    public interface WeiboItemListioner {
        public void itemListioner(int postion, boolean is);
    }

    /**
     * Being static, the holder has no link to an adapter instance; its click handlers reach the
     * listener only through the static field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView more;
        TextView context;
        TextView time;
        SodukuGridView recyclerview;
        View other;
        TextView ocontext;
        SodukuGridView orecyclerview;

        /**
         * Lookups run once per inflated row; only the row and the retweet block get click handlers
         * here, so taps on the text views reach these only if those views pass them on.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row that no child handles reports the main status.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemListioner.itemListioner(getPosition(), false);
                }
            });
            icon = (ImageView) itemView.findViewById(R.id.weibo_icon);
            name = (TextView) itemView.findViewById(R.id.weibo_name);
            more = (ImageView) itemView.findViewById(R.id.weibo_more);
            context = (TextView) itemView.findViewById(R.id.weibo_context);
            time = (TextView) itemView.findViewById(R.id.weibo_time);
            recyclerview = (SodukuGridView) itemView
                    .findViewById(R.id.gridViewlistview);
            // ocontext and orecyclerview are searched inside other, so hiding other hides them
            // too.
            other = itemView.findViewById(R.id.weibo_other);
            ocontext = (TextView) other.findViewById(R.id.oweibo_context);
            orecyclerview = (SodukuGridView) other
                    .findViewById(R.id.oweibo_listview);
            // clicks on the retweeted part report true
            other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemListioner.itemListioner(getPosition(), true);
                }
            });
        }
    }

    /**
     * One static field serves every VideoAdapter: calling setItemListioner on any instance
     * replaces the listener for all of them, and the last call wins.
     */
    static WeiboItemListioner itemListioner;

    private ArrayList<Status> statusList;

    private Activity context;

    /**
     * A null list is allowed; getItemCount then returns 0 and nothing is bound.
     */
    public VideoAdapter(ArrayList<Status> statusList,
                        Activity context) {
        this.statusList = statusList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return statusList == null ? 0 : statusList.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Listeners set during this bind capture s and replace those from the holder's earlier
        // use, so clicks act on the status now shown.
        final Status s = statusList.get(position);
        holder.context.setMovementMethod(LinkMovementMethod.getInstance());
        // The top-level text gets the author's id, or null without a user, and a null place title,
        // while the retweet text below gets stitle.
        holder.context.setText(Utils.sortNick(s.text,
                R.attr.colorAccent, context, holder.context, s.user == null ? null : s.user.id,
                2, null));
        // The time line joins the formatted creation time and the cleaned source with two spaces,
        // for example "<time>  <source>".
        holder.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
                + Utils.sortSource(s.source));
        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
                        R.menu.weibo_menu);
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem m) {
                        // The token is read on each menu choice, not at bind time, so a login or
                        // logout made meanwhile is seen here.
                        Oauth2AccessToken mAccessToken = AccessTokenKeeper
                                .readAccessToken(context);
                        if (mAccessToken != null
                                && mAccessToken.isSessionValid()) {
                            switch (m.getItemId()) {
                                case R.id.menu_soucang:
                                    // s.id has to parse as a long, or NumberFormatException is
                                    // thrown.
                                    WeiboAction.addFavorites(context,
                                            "YOUR_WEIBO_APP_KEY",
                                            mAccessToken, Long.parseLong(s.id));
                                    break;
                                case R.id.menu_zhuanfa: {
                                    // The status is passed through MyApplication rather than the
                                    // Intent; the extras carry only the action number.
                                    MyApplication.getmApplication()
                                            .setStatus(s);
                                    Intent intent = new Intent(context,
                                            SendWeiboActivity.class);
                                    Bundle b = new Bundle();
                                    // 2: repost
                                    b.putInt("action", 2);
                                    intent.putExtras(b);
                                    context.startActivity(intent);
                                }
                                    break;
                                case R.id.menu_comments: {
                                    MyApplication.getmApplication()
                                            .setStatus(s);
                                    Intent cintent = new Intent(context,
                                            SendWeiboActivity.class);
                                    Bundle cb = new Bundle();
                                    // 1: comment
                                    cb.putInt("action", 1);
                                    cintent.putExtras(cb);
                                    context.startActivity(cintent);
                                }
                                    break;
                                case R.id.menu_destroy:
                                    // This choice needs s.user with an id that parses as a long,
                                    // and passes the user's display name.
                                    WeiboAction.deleteUser(context,
                                            "YOUR_WEIBO_APP_KEY",
                                            mAccessToken,
                                            Long.parseLong(s.user.id),
                                            s.user.name, null);
                                    break;
                                case R.id.menu_copy: {
                                    // The plain text of the status goes to the system clipboard,
                                    // and a short toast confirms it.
                                    ClipboardManager clip = (ClipboardManager) context
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setText(s.text);
                                    Toast.makeText(context, "复制成功",
                                            Toast.LENGTH_SHORT).show();
                                }
                                    break;
                            }

                        } else {
                            // With no token or an expired session nothing is done to the status;
                            // the login screen opens instead.
                            context.startActivity(new Intent(context,
                                    LoginActivityManage.class));
                        }
                        // true is returned for every choice, valid session or not, so the menu
                        // treats the click as handled.
                        return true;
                    }
                });
            }
        });

        // Visibility is set in both branches because holders are reused, and each bind gives the
        // grid a new StatusAdapter for this status's pictures.
        if (s.pic_urls != null && s.pic_urls.size() > 0) {
            holder.recyclerview.setVisibility(View.VISIBLE);
            StatusAdapter adapter = new StatusAdapter(s.pic_urls,
                    context, 2);
            holder.recyclerview.setAdapter(adapter);
            holder.recyclerview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
                            // s is stored with the tapped cell's index, so the index refers to
                            // s.pic_urls.
                            MyApplication.getmApplication().setStatus(s);
                            Intent intent = new Intent(context,
                                    PhotosActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("index", position);
                            intent.putExtras(b);
                            context.startActivity(intent);
                        }
                    });
        } else {
            holder.recyclerview.setVisibility(View.GONE);
        }
        // Name, icon click and avatar are set only when the status has a user.
        if (s.user != null) {
            holder.name.setText(s.user.name);
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // UserActivity receives the author's display name under the extra "nick".
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("nick", s.user.name);
                    context.startActivity(intent);
                }
            });
            // The avatar is loaded from avatar_hd.
            Uri uri = Uri.parse(s.user.avatar_hd);
            holder.icon.setImageURI(uri);

        }
        // other is shown only for a retweet and hidden otherwise, so a reused row never keeps an
        // old retweet block.
        if (s.retweeted_status != null) {
            holder.other.setVisibility(View.VISIBLE);
            final Status ss = s.retweeted_status;
            // Without a retweeted user a fixed notice replaces the text; the retweet's pictures
            // are still checked below.
            if (ss.user != null) {
                String stitle = "";
                if (ss.poi != null) {
                    stitle = ss.poi.title;
                }
                holder.ocontext.setMovementMethod(LinkMovementMethod
                        .getInstance());
                // The retweet text starts with its author, so name "a" and text "hi" become
                // "@a:hi", and it carries the retweet's place title.
                holder.ocontext.setText(Utils.sortNick("@"
                                + ss.user.name + ":" + ss.text,
                        R.attr.colorAccent, context, holder.ocontext,
                        ss.user.id, 2, stitle));
            } else {
                holder.ocontext.setText("抱歉，此微博已被作者删除。");
            }
            // The retweet grid follows the same show-or-hide rule as the main grid.
            if (ss.pic_urls != null && ss.pic_urls.size() > 0) {
                holder.orecyclerview.setVisibility(View.VISIBLE);
                StatusAdapter adapter = new StatusAdapter(
                        ss.pic_urls, context, 2);
                holder.orecyclerview.setAdapter(adapter);
                holder.orecyclerview
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
                                // ss is stored rather than s, so the index points into the
                                // retweet's pictures.
                                MyApplication.getmApplication().setStatus(ss);
                                Intent intent = new Intent(context,
                                        PhotosActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("index", position);
                                intent.putExtras(b);
                                context.startActivity(intent);
                            }
                        });
            } else {
                holder.orecyclerview.setVisibility(View.GONE);
            }
        } else {
            // Without a retweet the whole block, its text and its grid included, is hidden.
            holder.other.setVisibility(View.GONE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout parameters.
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.weibo_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(item);

        return viewHolder;
    }

    /**
     * Returns the listener shared by all VideoAdapter instances, not one owned by this adapter.
     */
    public WeiboItemListioner getItemListioner() {
        return itemListioner;
    }

    /**
     * Writes the static field, so it must run before any row of any VideoAdapter is tapped.
     */
    public void setItemListioner(WeiboItemListioner itemListioner) {
        VideoAdapter.itemListioner = itemListioner;
    }

}
