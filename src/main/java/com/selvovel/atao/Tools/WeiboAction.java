package com.selvovel.atao.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.CommentsAPI;
import com.sina.weibo.sdk.openapi.legacy.FavoritesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

/**
 * 微博常用操作
 *
 */
public class WeiboAction {

	/**
	 * 添加收藏
	 * @param id
	 */
	public static void addFavorites(final Context c, String key,
			Oauth2AccessToken at, long id) {
		// Each call builds a new API object and returns at once. The result arrives only through
		// the listener, which keeps c until the request finishes and reports through a short
		// toast.
		FavoritesAPI api = new FavoritesAPI(c, key, at);
		// id is the status to favorite; the response text is not read.
		api.create(id, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * 取消收藏
	 * @param c
	 * @param key
	 * @param at
	 * @param id
	 */
	public static void deleteFavorites(final Context c, String key,
			Oauth2AccessToken at, long id) {
		FavoritesAPI api = new FavoritesAPI(c, key, at);
		// Same flow as addFavorites, removing the status id from favorites.
		api.destroy(id, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "取消收藏成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 评论微博
	 * @param c
	 * @param key
	 * @param at
	 * @param id
	 * @param comment
	 */
	public static void commentWeibo(final Context c, String key,
			Oauth2AccessToken at, long id, String comment) {
		CommentsAPI api = new CommentsAPI(c, key, at);
		// The comment text goes first, then the status id it is attached to.
		api.create(comment, id, false, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "评论失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "评论成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 删除评论
	 * @param c 
	 * @param key
	 * @param at
	 * @param id
	 */
	public static void deletecommentWeibo(final Context c, String key,
			Oauth2AccessToken at, long id) {
		CommentsAPI api = new CommentsAPI(c, key, at);
		// id here is the comment to remove.
		api.destroy(id, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "删除评论失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "删除评论成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 回复评论
	 * @param c
	 * @param key
	 * @param at
	 * @param cid the comment replied to
	 * @param id its status
	 * @param comment
	 */
	public static void replycommentWeibo(final Context c, String key,
			Oauth2AccessToken at, long cid, long id, String comment) {
		CommentsAPI api = new CommentsAPI(c, key, at);
		api.reply(cid, id, comment, false, false, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "回复评论失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "回复评论成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 转发微博
	 * @param c
	 * @param key
	 * @param at
	 * @param id
	 * @param status
	 * @param commentType
	 */
	public static void repostWeibo(final Context c, String key,
			Oauth2AccessToken at, long id, String status, int commentType) {
		StatusesAPI api = new StatusesAPI(c, key, at);
		// commentType is passed through unchanged with the repost text in status.
		api.repost(id, status, commentType, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "转发失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
			}
		});
	}
	/**
	 * 删除微博
	 * @param c
	 * @param key
	 * @param at
	 * @param pid
	 */
	public static void deleteWeibo(final Context c, String key,
			Oauth2AccessToken at, long pid) {
		StatusesAPI api = new StatusesAPI(c, key, at);
		// pid is the status to delete.
		api.destroy(pid, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "删除微博失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "删除微博成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 发布文字微博
	 * @param c
	 * @param key
	 * @param at
	 * @param text
	 * @param lat
	 * @param lon
	 */
	public static void addWeibo(final Context c, String key,
			Oauth2AccessToken at, String text, String lat, String lon) {
		StatusesAPI api = new StatusesAPI(c, key, at);
		// text是微博内容，lat和lon是要发布微博的位置信息
		api.update(text,lat,lon,new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "发布微博失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "发布微博成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 发送本地图片微博
	 * @param c
	 * @param key
	 * @param at
	 * @param text
	 * @param bmp
	 * @param lat
	 * @param lon
	 */
	public static void addWeiboPhotos(final Context c, String key,
			Oauth2AccessToken at, String text, Bitmap bmp, String lat,
			String lon) {
		StatusesAPI api = new StatusesAPI(c, key, at);
		// text是微博内容，lat和lon是要发布微博的位置信息
		api.upload(text, bmp, lat, lon, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "发布微博失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "发布微博成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 发送网络图片地址微博
	 * @param c
	 * @param key
	 * @param at
	 * @param text
	 * @param url
	 * @param pic_id
	 * @param lat
	 * @param lon
	 */
	public static void addWeiboUrlPhotos(final Context c, String key,
			Oauth2AccessToken at, String text, String url, String pic_id,
			String lat, String lon) {
		StatusesAPI api = new StatusesAPI(c, key, at);
		// text是微博内容，lat和lon是要发布微博的位置信息
		api.uploadUrlText(text, url, pic_id, lat, lon, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "发布微博失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "发布微博成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关注用户
	 * 
	 * @param c
	 * @param key
	 * @param at
	 * @param pid
	 * @param nick
	 * @param btn
	 */
	public static void addUser(final Context c, String key,
			Oauth2AccessToken at, long pid, String nick, final Button btn) {
		FriendshipsAPI api = new FriendshipsAPI(c, key, at);
		// Both the user id pid and the nick are sent with the request.
		api.create(pid, nick, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "关注失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "关注成功", Toast.LENGTH_SHORT).show();
				// btn is optional. It changes only on success, and its selected state and text are
				// set together so they match; on failure it stays as it was.
				if (btn != null) {
					btn.setSelected(true);
					btn.setText("取消关注");
				}
			}
		});
	}

	/**
	 * 取消关注
	 * 
	 * @param c
	 * @param key
	 * @param at
	 * @param id
	 * @param nick
	 * @param btn
	 */
	public static void deleteUser(final Context c, String key,
			Oauth2AccessToken at, final long id, String nick, final Button btn) {
		FriendshipsAPI api = new FriendshipsAPI(c, key, at);
		api.destroy(id, nick, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(c, "取消关注失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(String arg0) {
				Toast.makeText(c, "取消关注成功", Toast.LENGTH_SHORT).show();
				if (btn != null) {
					// Mirrors addUser: a successful unfollow clears the selection and restores the
					// 关注 label.
					btn.setSelected(false);
					btn.setText("关注");
				}
			}
		});
	}

}
