/*
 * A RecyclerView adapter that shows a status with its comments below it, or only comments when no
 * status is given. With a status, row 0 shows its text, time, source, author, images and any
 * retweeted status, row 1 shows the comment count, and row n shows the comment at index n - 2 of
 * cList. Without a status, row n shows comment n. Taps pass their target by storing a status on
 * MyApplication before starting the next activity, so setStatus has to come first. Menu actions
 * read the saved access token on each tap and open the login screen when it is missing or expired.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.mode.SodukuGridView;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    /**
     * Comments to display. When s is set they start at row 2, so comment i is bound at position i
     * + 2.
     */
    private ArrayList<Comment> cList;
    /**
     * Each adapter keeps its own activity and status; the ViewHolder, an inner class, reads them
     * directly in its click listeners.
     */
    Activity context;
    /**
     * The status shown above the comments. When it is null, every position test in the adapter
     * falls through to the plain comment layout.
     */
    Status s;


    /**
     * Keeps the caller's list by reference, so changes to it show up the next time rows are
     * counted and bound.
     */
    public CommentsAdapter(ArrayList<Comment> cList, Activity context, Status s) {
        this.cList = cList;
        this.context = context;
        this.s = s;
    }


    /**
     * Examples: status set and 3 comments gives 5 rows; status set and empty list gives 2 rows; no
     * status and 3 comments gives 3 rows.
     */
    @Override
    public int getItemCount() {
        // With a status, the first two rows are the status itself and the comment count
        return s != null && cList.size() <= 0 ? 2 : s != null && cList.size() > 0 ? cList.size() + 2 : cList == null ? 0 : cList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder v, final int position) {
        // Type 0 occurs only at position 0 with a non-null status, so s can be dereferenced in
        // this branch.
        if (getItemViewType(position) == 0) {
            String title = "";
            // The location title goes to sortNick with the text. It stays an empty string when the
            // status has no location.
            if (s.poi != null) {
                title = s.poi.title;
            }
            // LinkMovementMethod makes the clickable spans built by sortNick respond to taps.
            // Without it they render but do nothing.
            v.content.setMovementMethod(LinkMovementMethod.getInstance());
            v.content.setText(Utils.sortNick(s.text, R.attr.colorAccent,
                    context, v.content, s.user == null ? null : s.user.id, 0, title));
            // Formatted creation time and cleaned source on one line, separated by two spaces.
            v.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
                    + Utils.sortSource(s.source));
            // The listener is set again on every bind, so a recycled holder's menu button acts on
            // the status being bound now.
            v.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu pop = Utils.showWeiboMenu(context, v.more,
                            R.menu.weibo_menu);
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem m) {
                            // The token is read at tap time, not at bind time, so a login that
                            // happened after the row was bound is honoured.
                            Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
                            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                                switch (m.getItemId()) {
                                    case R.id.menu_zhuanfa:
                                        // The status must be stored before SendWeiboActivity
                                        // starts. The "action" extra selects the mode: 2 for
                                        // forwarding, 1 for commenting, 3 for replying to a
                                        // comment.
                                        MyApplication.getmApplication().setStatus(s);
                                        Intent intent3 = new Intent(
                                                context,
                                                SendWeiboActivity.class);
                                        Bundle b2 = new Bundle();
                                        b2.putInt("action", 2);
                                        intent3.putExtras(b2);
                                        context.startActivity(intent3);
                                        break;
                                    case R.id.menu_comments:
                                        MyApplication.getmApplication().setStatus(s);
                                        Intent cintent = new Intent(context,
                                                SendWeiboActivity.class);
                                        Bundle cb = new Bundle();
                                        cb.putInt("action", 1);
                                        cintent.putExtras(cb);
                                        context.startActivity(cintent);
                                        break;
                                    case R.id.menu_soucang:
                                        // Long.parseLong throws NumberFormatException if the
                                        // status id is not a plain decimal number.
                                        WeiboAction.addFavorites(context,
                                                "YOUR_APP_KEY", mAccessToken,
                                                Long.parseLong(s.id));
                                        break;
                                    case R.id.menu_copy:
                                        // Copies the raw status text, not the styled text shown in
                                        // the view, then confirms with a short toast.
                                        ClipboardManager clip = (ClipboardManager) context
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        clip.setText(s.text);
                                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case R.id.menu_destroy:
                                        // A deleted status has no author to unfollow.
                                        if (s.user != null) {
                                            WeiboAction.deleteUser(context,
                                                    "YOUR_APP_KEY", mAccessToken,
                                                    Long.parseLong(s.user.id), s.user.name,
                                                    null);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            } else {
                                // Without a valid session, every menu item leads to the login
                                // screen. The click is reported as handled either way.
                                context.startActivity(new Intent(context,
                                        LoginActivityManage.class));
                            }
                            return true;
                        }

                    });
                }
            });

            // Image source order: the pic_urls list first, then the single thumbnail, else the
            // grid is hidden. Setting GONE stops a reused holder from keeping old images.
            if (s.pic_urls != null && s.pic_urls.size() > 0) {
                v.recyclerview.setVisibility(View.VISIBLE);
                StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
                v.recyclerview.setAdapter(adapter);
                v.recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Uses the adapter's status when the tap happens.
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent = new Intent(context, PhotosActivity.class);
                        Bundle b = new Bundle();
                        // The tapped cell's index goes to PhotosActivity with the stored status,
                        // so it can start at that picture.
                        b.putInt("index", i);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });

            } else if (s.thumbnail_pic != null
                    && !s.thumbnail_pic.equals("")) {
                v.recyclerview.setVisibility(View.VISIBLE);
                // The lone thumbnail is wrapped in a one-element list so the same grid adapter can
                // show it. A tap then always passes index 0.
                ArrayList<String> list = new ArrayList<String>();
                list.add(s.thumbnail_pic);
                StatusAdapter adapter = new StatusAdapter(list, context, 2);
                v.recyclerview.setAdapter(adapter);
                v.recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent = new Intent(context, PhotosActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("index", i);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
            } else {
                v.recyclerview.setVisibility(View.GONE);
            }
            // With no author, the name and avatar are not set and keep whatever the holder last
            // showed.
            if (s.user != null) {
                v.name.setText(s.user.name);
                v.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,
                                UserActivity.class);
                        intent.putExtra("nick",
                                s.user.name);
                        context.startActivity(intent);
                    }
                });
                // The HD avatar URL is parsed into a Uri for the drawee view to load.
                Uri uri = Uri.parse(s.user.avatar_hd);
               v.icon.setImageURI(uri);
            }
            // The retweeted block is shown only when a retweeted status exists, and hidden
            // otherwise so a reused holder drops the old one.
            if (s.retweeted_status != null) {
                v.other.setVisibility(View.VISIBLE);
                // Held in a final local so the grid listeners below store the retweeted status,
                // not the outer one, before opening photos.
                final Status ss = s.retweeted_status;
                String stitle = "";
                if (ss.poi != null)
                    stitle = ss.poi.title;
                // A retweeted status with no user is treated as deleted, and a fixed deletion
                // notice replaces its text.
                if (ss.user != null) {
                    v.ocontext.setMovementMethod(LinkMovementMethod.getInstance());
                    // The original author is prefixed as "@name:" so sortNick styles that mention
                    // with the rest of the text.
                    v.ocontext.setText(Utils.sortNick(
                            "@" + ss.user.name + ":" + ss.text,
                            R.attr.colorAccent, context, v.ocontext,
                            ss.user.id, 0, stitle));
                } else {
                    v.ocontext.setText("抱歉，此微博已被作者删除。");
                }
                if (ss.pic_urls != null && ss.pic_urls.size() > 0) {
                    v.orecyclerview.setVisibility(View.VISIBLE);
                    StatusAdapter adapter = new StatusAdapter(ss.pic_urls, context, 2);
                    v.orecyclerview.setAdapter(adapter);
                    v.orecyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            MyApplication.getmApplication().setStatus(ss);
                            Intent intent = new Intent(context, PhotosActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("index", i);
                            intent.putExtras(b);
                            context.startActivity(intent);
                        }
                    });

                } else if (ss.thumbnail_pic != null
                        && !ss.thumbnail_pic.equals("")) {
                    v.orecyclerview.setVisibility(View.VISIBLE);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(ss.thumbnail_pic);
                    StatusAdapter adapter = new StatusAdapter(list, context, 2);
                    v.orecyclerview.setAdapter(adapter);
                    v.orecyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            MyApplication.getmApplication().setStatus(ss);
                            Intent intent = new Intent(context, PhotosActivity.class);
                            Bundle b = new Bundle();
                            b.putInt("index", i);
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
        } else if (getItemViewType(position) == 1) {
            // The count comes from the status itself, not from cList.size(), so it can differ from
            // the number of rows loaded.
            v.cout.setText("评论数   " + s.comments_count);
        } else {
            // Removes the two header rows: position 2 maps to cList index 0, and position 4 to
            // index 2.
            if (s != null) {
                final Comment c = cList.get(position - 2);
                initComment(c, v);
            } else {
                final Comment c = cList.get(position);
                initComment(c, v);
            }
        }

    }
    /**
     * Binds one comment row. The location title passed to sortNick is taken from the adapter's
     * status, if any, not from the comment.
     */
    public void initComment(final Comment c,final  ViewHolder v){
        // The title comes from the adapter's status. With no status, or a status without a
        // location, it stays empty.
        String title = "";
        if (s != null && s.poi != null) {
            title = s.poi.title;
        }
        v.ccontent.setMovementMethod(LinkMovementMethod.getInstance());
        // c.user must be non-null, because its id, screen name, avatar and name are read here and
        // in the listeners.
        v.ccontent.setText(Utils.sortNick(c.text,
                R.attr.colorAccent, context, v.ccontent,
                c.user.id, 0, title));
        v.ctime.setText(Utils.displayWeiboTime(c.created_at));
        // The visible label is screen_name, while the user screen below is opened with name.
        v.cname.setText(c.user.screen_name);
        Uri uri = Uri.parse(c.user.avatar_hd);
        v.cicon.setImageURI(uri);
        // Rebound on each bind so a reused comment row opens the profile of its current commenter.
        v.cicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nick", c.user.name);
                context.startActivity(intent);
            }
        });
        // The popup and its handler are created on each tap, so they always use the comment
        // captured at the last bind.
        v.cmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu pop = Utils.showWeiboMenu(context, v.cmore,
                        R.menu.comment_menu);
                pop
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem m) {
                                // Same session check as the status menu. It is done per tap, and
                                // falls back to the login screen.
                                Oauth2AccessToken mAccessToken = AccessTokenKeeper
                                        .readAccessToken(context);
                                if (mAccessToken != null
                                        && mAccessToken.isSessionValid()) {
                                    switch (m.getItemId()) {
                                        case R.id.commentmenu_zhuanfa:
                                            // Forwarding from a comment's menu forwards the
                                            // adapter's status, not the comment.
                                            MyApplication.getmApplication().setStatus(s);
                                            Intent intent3 = new Intent(context,
                                                    SendWeiboActivity.class);
                                            Bundle b2 = new Bundle();
                                            b2.putInt("action", 2);
                                            intent3.putExtras(b2);
                                            context.startActivity(intent3);
                                            break;
                                        // The reply still stores the adapter's status as the
                                        // target. The commenter's name goes with action 3 under
                                        // "name".
                                        case R.id.commentmenu_recoment:
                                            MyApplication.getmApplication().setStatus(s);
                                            Intent cintent = new Intent(
                                                    context,
                                                    SendWeiboActivity.class);
                                            Bundle cb = new Bundle();
                                            cb.putInt("action", 3);
                                            cb.putString("name", c.user.name);
                                            cintent.putExtras(cb);
                                            context.startActivity(cintent);
                                            break;
                                        // This branch uses the id menu_copy from the status menu's
                                        // id set, so comment_menu has to use that same id for copy
                                        // to match.
                                        case R.id.menu_copy:
                                            ClipboardManager clip = (ClipboardManager) context
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            clip
                                                    .setText(c.text);
                                            Toast.makeText(context, "复制成功",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    context.startActivity(new Intent(context,
                                            LoginActivityManage.class));
                                }
                                return true;
                            }
                        });

            }
        });
    }
    /**
     * Example with a status: position 0 gives 0, position 1 gives 1, position 5 gives 2. Without a
     * status, every position gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0 && s != null) {
            type = 0;
        } else if (position == 1 && s != null) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup v, int type) {
        View item;
        // Inflating with a null parent drops the layout root's XML layout parameters. That is why
        // the holder sets width and height itself for the status row.
        if (type == 0) {
            item = LayoutInflater.from(v.getContext()).inflate(
                    R.layout.weibo_item, null);
        } else if (type == 1) {
            item = LayoutInflater.from(v.getContext()).inflate(
                    R.layout.comment_cout, null);
        } else {
            item = LayoutInflater.from(v.getContext()).inflate(
                    R.layout.coments_item, null);
        }
        // The view type is passed on so the holder looks up only the views that exist in the
        // inflated layout.
        ViewHolder holder = new ViewHolder(item, type);

        return holder;
    }

    /**
     * An inner class, so its listeners reach the adapter's context and status directly. Only the
     * fields for its view type are assigned; the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cmore;
        SimpleDraweeView cicon;
        TextView cname;
        TextView ccontent;
        TextView ctime;
        TextView cout;
        ImageView more;
        SimpleDraweeView icon;
        TextView name;
        TextView content;
        TextView time;
         SodukuGridView recyclerview;
        View other;
        TextView ocontext;
         SodukuGridView orecyclerview;

        public ViewHolder(View v, int type) {
            super(v);
            if (type == 1) {
                // The count row needs only its label.
                cout = (TextView) v.findViewById(R.id.comments_cout);
            } else if (type == 0) {
                // Replaces the parameters lost at inflation: full width, height wrapped to
                // content.
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(p);
                more = (ImageView) v.findViewById(R.id.weibo_more);
                icon = (SimpleDraweeView) v.findViewById(R.id.weibo_icon);
                name = (TextView) v.findViewById(R.id.weibo_name);

                content = (TextView) v.findViewById(R.id.weibo_context);
                time = (TextView) v.findViewById(R.id.weibo_time);
                recyclerview = (SodukuGridView) v.findViewById(R.id.gridViewlistview);
                other = v.findViewById(R.id.weibo_other);
                // Both views are looked up inside the retweeted container, so their ids only need
                // to be unique within it.
                ocontext = (TextView) other.findViewById(R.id.oweibo_context);
                orecyclerview = (SodukuGridView) other.findViewById(R.id.oweibo_listview);
                // These listeners are attached once per holder. They read the adapter's status when
                // clicked.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping anywhere in the status row opens its comments screen with the
                        // same status stored as the target.
                        MyApplication.getmApplication().setStatus(s);
                        Intent intent = new Intent(context,
                                CommentsActivity.class);
                        context.startActivity(intent);
                    }
                });
                other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on the retweeted block open the comments screen for the retweeted
                        // status instead of the outer one.
                        MyApplication.getmApplication().setStatus(s.retweeted_status);
                        Intent intent = new Intent(context,
                                CommentsActivity.class);
                        context.startActivity(intent);
                    }
                });

            } else {
                // Views of a single comment row. initComment fills them and sets their listeners
                // on every bind.
                cmore = (ImageView) v.findViewById(R.id.coments_more);
                cicon = (SimpleDraweeView) v.findViewById(R.id.comments_icon);
                cname = (TextView) v.findViewById(R.id.comments_name);
                ccontent = (TextView) v.findViewById(R.id.comments_context);
                ctime = (TextView) v.findViewById(R.id.comments_time);

            }

        }
    }


}
