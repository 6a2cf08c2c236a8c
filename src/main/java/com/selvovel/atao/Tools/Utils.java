/*
 * Static helpers for showing posts: characters left of 140, a shrunken text tail, a loading dialog
 * or popup menu, clickable post text, and formatted counts, gender, post time, source and image
 * sizes. sortNick is the main path: it scans text with one regex and attaches per match a
 * MyURLSpan whose listener opens UserActivity or WebActivity, or swaps an emotion phrase for an
 * asset image found through getEmotions, which reads the emotion list kept by MyApplication.
 */
package com.selvovel.atao.Tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.atao.R;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.activity.WebActivity;
import com.selvovel.atao.mode.Emotions;
import com.selvovel.atao.mode.MyURLSpan;
import com.selvovel.atao.mode.MyURLSpan.urlinterface;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 常用工具类
 * */
@TargetApi(9)
public class Utils {
	/*
	 * 计算剩余字数
	 */
	public static int getTextLong(long i) {
		// Goes negative once the count passes 140, e.g. 150 gives -10.
		return (int) (140 - i);
	}

	/*
	 * 格式化字符串
	 */
	public static SpannableString fmatText(String s, int length) {
		SpannableString s1 = new SpannableString(s);
		// Shrinks characters from index length to the end to 70% size; length must lie within
		// 0..s.length() or setSpan throws.
		s1.setSpan(new RelativeSizeSpan(0.7f), length, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s1;
	}

	public static Dialog newsLoadDialog(Activity a) {
		Dialog d = new Dialog(a, R.style.transcutestyle);
		d.setContentView(R.layout.loading);
		d.show();
		return d;
	}

	/* 分析昵称，进行点击响应动作 */
	public static SpannableString sortNick(String word, int length,
			final Activity context, TextView tv, String id, int type,
			final String murl) {
		final SpannableString spanString = new SpannableString(word);
		// Alternatives: a bracketed emotion phrase, an @nick, a #topic# ended at the nearest #, or
		// an http/https URL with domain or IPv4 host, optional port and path.
		Pattern AT_PATTERN = Pattern.compile("\\[[\\u4e00-\\u9fa5\\w\\-]+\\]|@[\\u4e00-\\u9fa5\\w\\-]+|#.+?#|((http|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]"
                + "{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*"
                + "(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
		Matcher m = AT_PATTERN.matcher(spanString);
		while (m.find()) {
			final String tagNameMatch = m.group();
			MyURLSpan span = new MyURLSpan(tagNameMatch, context);
			// The branch is chosen by the matched text's first character, "@", "#" or "[", so a
			// link or topic that holds one of them keeps its own branch.
			if (tagNameMatch.startsWith("@")) {
				span.setUrlListioner(new urlinterface() {
					@Override
					public void url(String st) {
						Intent i = new Intent(context, UserActivity.class);
						// Drops the leading @ so the extra holds just the nick.
						i.putExtra(Data.USER_NICK, tagNameMatch.subSequence(1,
								tagNameMatch.length()));
						context.startActivity(i);
					}
				});
				spanString.setSpan(span, m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (tagNameMatch.startsWith("#")) {
				span.setUrlListioner(new urlinterface() {
					@Override
					public void url(String str) {
						Intent t = new Intent(context, WebActivity.class);
						t.putExtra("isfoot", true);
						// The topic text is not passed; the web screen gets murl from the caller.
						t.putExtra(Data.MUSCI_URL, murl);
						context.startActivity(t);
					}
				});
				spanString.setSpan(span, m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (tagNameMatch.startsWith("[")) {
				// Null when no emotion matches, leaving the bracket text plain.
				String ename = getEmotions(tagNameMatch);
				if (ename != null) {
					InputStream in;
					try {
						in = context.getResources().getAssets().open(ename);
						if (in != null) {
							Bitmap bit = BitmapFactory.decodeStream(in);
							in.close();
							ImageSpan is = new ImageSpan(bit);
							spanString.setSpan(is, m.start(), m.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} catch (IOException e) {
						// A missing asset leaves that phrase as plain text and scanning goes on.
						e.printStackTrace();
					}
				}
			} else {
				// 添加点击事件
				spanString.setSpan(span, m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setUrlListioner(new urlinterface() {
					@Override
					public void url(String url) {
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra(Data.MUSCI_URL, tagNameMatch);
						context.startActivity(intent);
					}
				});
			}
		}
		return spanString;
	}

	/**
	 * 获取表情
	 * 
	 * @param e
	 * @return
	 */
	public static String getEmotions(String e) {
		if(MyApplication.getmApplication().getEs()!=null){
		for (int i = 0; i < MyApplication.getmApplication().getEs().size(); i++) {
			Emotions et = MyApplication.getmApplication().getEs().get(i);
			// Trims both sides and ignores case; the first match returns its URL's last segment,
			// e.g. a/b/smile.gif gives smile.gif, used as the asset name.
			if (et.phrase.trim().equalsIgnoreCase(e.trim())) {
				return et.url.substring(et.url.lastIndexOf("/") + 1,
						et.url.length());
			}
		}
		}
		return null;
	}

	/**
	 * 找到数字转为文字格式
	 * 
	 * @param cout
	 * @return
	 */
	public static String getNumberText(int cout) {
		// Integer division: 25000 gives 2万+, while exactly 10000 is not above the limit and prints
		// 10000.
		return cout > 10000 ? cout / 10000 + "万+" : String.valueOf(cout);
	}

	/**
	 * 返回微博用户性别 f为女
	 * 
	 * @param sex
	 * @return
	 */
	public static String getSex(String sex) {
		String s = "";
		// Any value but f, including an empty string, maps to 男; a null sex throws.
		s = sex.equals("f") ? "女" : "男";
		return s;
	}

	/**
	 * 返回微博发表时间
	 * 
	 * @param time
	 * @return
	 */
	public static String displayWeiboTime(String time) {
		// Formats only the zero-padded minutes; the hour comes unpadded from getHours, as in 9:05.
		SimpleDateFormat sdformat = new SimpleDateFormat("mm");
		Date de = new Date(time);
		String s = "";
		long ctime = System.currentTimeMillis();
		Date cde = new Date(ctime);
		// Elapsed milliseconds; getDay compares weekdays, not dates, and a future time also falls
		// into the first branch.
		long d = ctime - de.getTime();
		if (d < (60 * 1000)) {
			if (de.getDay() == cde.getDay()) {
				s = "刚刚";
			} else {
				s = "昨天  " + de.getHours() + ":"
						+ sdformat.format(de.getTime());
			}
		} else if (d < 60 * 60 * 1000) {
			if (de.getDay() == cde.getDay()) {
				s = d / 1000 / 60 + "分钟前";
			} else {
				s = "昨天  " + de.getHours() + ":"
						+ sdformat.format(de.getTime());
			}
		} else if (d < 24 * 60 * 60 * 1000) {
			// Truncates to whole hours, e.g. 3.5 hours gives 3小时前.
			s = d / 60 / 60 / 1000 + "小时前";
		} else if (d < 48 * 60 * 60 * 1000) {
			// Posts 24 to 48 hours old show as yesterday with their time; older ones show month
			// and day.
			s = "昨天  " + de.getHours() + ":" + sdformat.format(de.getTime());
		} else {
			SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
			s = sf.format(de);
		}
		return s;
	}

	/**
	 * 截取微博来源信息
	 * 
	 * @param source
	 * @return
	 */
	public static String sortSource(String source) {
		String s = "";
		int i = 0, lasti = 0;
		// Keeps text between the first > and the last <, e.g. a link labelled 客户端 gives 来自客户端;
		// lacking either sign gives an empty string.
		if (source.contains(">") && (source.lastIndexOf("<") != -1)) {
			i = source.indexOf(">");
			lasti = source.lastIndexOf("<");
			s = "来自" + source.substring(i + 1, lasti);
		}
		return s;
	}

	public static PopupMenu showWeiboMenu(Activity context, ImageView image,
			int layout) {
		// Anchored to the image and shown at once, then returned so the caller can act on it.
		PopupMenu pm = new PopupMenu(context, image);
		pm.inflate(layout);
		pm.show();
		return pm;
	}

	/**
	 * 分析中等大小网络图片
	 * 
	 * @param url
	 * @return
	 */
	public static String getbmiddleImage(String url) {
		if (url.contains("thumbnail")) {
			// replace swaps every occurrence of thumbnail; URLs without it pass through unchanged.
			url = url.replace("thumbnail", "bmiddle");
		}
		return url;
	}

	/**
	 * 分析大图
	 * 
	 * @param url
	 * @return
	 */
	public static String getlargeImage(String url) {
		if (url.contains("thumbnail")) {
			url = url.replace("thumbnail", "large");
		}
		return url;
	}

}
