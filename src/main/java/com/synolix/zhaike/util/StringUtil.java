/*
 * Gathers static text helpers: relative and absolute time labels built from epoch-millisecond
 * strings, a password length check, single and double URL encoding, punctuation and emoji
 * stripping, half-width to full-width conversion, and a click debouncer. The time helpers share
 * the minute-to-year constants, where a month counts as 31 days and a year as 12 such months (372
 * days). They also share SimpleDateFormat instances built once with the default locale and time
 * zone. Most time helpers return null for a null input and let Long.parseLong throw on non-numeric
 * text.
 */
package com.synolix.zhaike.util;

import android.annotation.SuppressLint;

import com.synolix.zhaike.constant.UrlConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {
	private static final long minute = 60 * 1000;// 1分钟
	private static final long hour = 60 * minute;// 1小时
	private static final long day = 24 * hour;// 1天
	/**
	 * A fixed 31-day month makes month-level labels approximate; year is 12 of these, i.e. 372
	 * days.
	 */
	private static final long month = 31 * day;// 月
	private static final long year = 12 * month;// 年

	/**
	 * Each pattern is parsed once and then shared. format5 (yyyyMMdd) also builds image paths in
	 * parseURL, and format6 and format8 use the same MM-dd HH:mm pattern.
	 */
	private static final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	private static final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
	private static final SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat format4 = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat format5 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat format6 = new SimpleDateFormat(
			"MM-dd HH:mm");
	private static final SimpleDateFormat format7 = new SimpleDateFormat(
			"MM-dd");
	
	private static final SimpleDateFormat format8 = new SimpleDateFormat(
	"MM-dd HH:mm");
	
	private static final SimpleDateFormat format9 = new SimpleDateFormat(
	"yyyy/MM/dd HH:mm");

	public static String EMPTY = "";

	/**
	 * 字符串是否为null或空字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Trimming first means whitespace-only strings such as "   " count as empty.
		if (str == null || EMPTY.equals(str.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 将时间转为String输出,以今天零点为基线 列表界面使用 今天之内两个小时以内显示相对时间，否则显示 时:分，今天之前显示 月-日
	 * 
	 * @param time
	 * @param isNumerical 是否为毫秒数
	 * @return
	 */
	public static String timeFormatForArticalList(String time,
			boolean isNumerical) {
		if (time == null) {
			return null;
		}

		String result = null;
		Date createTime;
		// isNumerical selects epoch milliseconds; otherwise the text goes through the Date(String)
		// constructor, which throws IllegalArgumentException on text it cannot parse.
		if (isNumerical) {
			createTime = new Date(Long.parseLong(time));
		} else {
			createTime = new Date(time);
		}
		Calendar calendar = Calendar.getInstance();
		// current starts as now and is pulled back to 00:00:00 today; calendar is then reused to
		// hold the creation time for the comparison.
		Calendar current = Calendar.getInstance();
		current.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		current.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		current.set(Calendar.DATE, calendar.get(Calendar.DATE));
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		calendar.setTime(createTime);

		// Items from today get a label by age, e.g. one created 40 minutes ago passes the
		// 30-minute check and shows "1小时前"; past two hours they show HH:mm. A time after now gives
		// a negative diff and so "刚刚". Earlier days show MM-dd.
		if (calendar.after(current)) {
			long diff = new Date().getTime() - createTime.getTime();

			if (diff <= 300000) {
				return "刚刚";
			} else if (diff <= minute * 30) {
				return "25分钟前";
			} else if (diff <= 60 * minute) {
				return "1小时前";
			} else if (diff <= 2 * 60 * minute) {
				return "2小时前";
			}

			result = format3.format(createTime);
		} else {
			result = format7.format(createTime);
		}

		return result;
	}

	/**
	 * 计算发表时间与当前时间差 大于1年则返回大约多少年前 大于1个月则返回大约多少个月前 大于1天则返回大约多少天前 大于1小时则返回大约多少个小时前
	 * 大于1分钟则返回大约多少分钟前 否则返回刚刚
	 */
	public static String getTimeFormatText(String time) {

		if (time == null) {
			return null;
		}

		String result;
		long diff;
		long r = 0;
		Date createTime = new Date(Long.parseLong(time));
		diff = new Date().getTime() - createTime.getTime();
		// Picks the largest unit the age exceeds and truncates by integer division: 90 minutes is
		// over an hour, so r = 1 and the label is "大约1个小时前". An age of 60 seconds or less falls
		// through to "刚刚".
		if (diff > year) {
			r = (diff / year);
			result = "大约" + r + "年前";
		} else if (diff > month) {
			r = (diff / month);
			result = "大约" + r + "个月前";
		} else if (diff > day) {
			r = (diff / day);
			result = "大约" + r + "天前";
		} else if (diff > hour) {
			r = (diff / hour);
			result = "大约" + r + "个小时前";
		} else if (diff > minute) {
			r = (diff / minute);
			result = "大约" + r + "分钟前";
		} else {
			result = "刚刚";
		}

		return result;

	}

	/**
	 * 获得当前时间
	 */
	public static String currentDate() {
		// 获得当前系统时间
		long date = new Date().getTime();
		// Passing a long works because DateFormat.format(Object) accepts a Number as milliseconds.
		return format1.format(date);
	}

	// 距上次刷新超过20分钟或从未刷新时需要刷新
	public static boolean isRefreshArticleList(long time) {
		// Zero stands for never refreshed, so it forces a refresh.
		if (0 == time) {
			return true;
		}

		Date createTime;
		createTime = new Date(time);
		long diff = new Date().getTime() - createTime.getTime();
		// Requires strictly more than 20 minutes since the given time; a future time gives a
		// negative diff and no refresh.
		if (diff > 20 * minute) {
			return true;
		} else {
			return false;
		}

	}

	public static String getTimeFormatText24(String time) {

		if (time == null) {
			return null;
		}

		String result;
		Date createTime = new Date(Long.parseLong(time));
		long diff = new Date().getTime() - createTime.getTime();
		// Over two hours prints MM-dd HH:mm. Between one and two hours, integer division always
		// makes r equal 1, so the label is "1小时内". Under an hour shows whole minutes, e.g. 45
		// minutes 30 seconds gives "45分钟前".
		if (diff > 2 * hour) {
			result = format6.format(createTime);
		} else if (diff > hour) {
			long r = (diff / hour);
			result = r + "小时内";
		} else {
			long r = (diff / minute);
			result = r + "分钟前";
		}

		return result;

	}

	@SuppressLint("SimpleDateFormat")
	public static String TechData(String time) {

		if (time == null) {
			return null;
		}

		String result;
		// Unlike its neighbours, this method parses date text through Date(String) instead of
		// reading milliseconds.
		Date createTime = new Date(time);
		result = format6.format(createTime);

		return result;

	}

	/**
	 * 毫秒数格式化为 MM-dd HH:mm
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFormate(String time) {
		if (time == null) {
			return null;
		}

		String result;
		Date createTime = new Date(Long.parseLong(time));
		result = format6.format(createTime);
		return result;

	}

	/**
	 * 在标记页面格式化时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFormateForMark(String time) {
		String result;
		// Keeps the first 10 characters and turns dashes into slashes, so text starting yyyy-MM-dd
		// becomes yyyy/MM/dd. A null input throws NullPointerException, and one shorter than 10
		// chars throws StringIndexOutOfBoundsException.
		result = time.substring(0, 10).replace("-", "/");

		return result;

	}

	/**
	 * 周期内：HH：mm 周期外连年：MM－dd HH：mm 周期外跨年：yyyyMMdd
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFormateForFeedBack(String time) {
		if (time == null) {
			return null;
		}

		String result;
		Date addeddate = new Date(Long.parseLong(time));
		long diff = new Date().getTime() - addeddate.getTime();
		// Under 24 hours, shows HH:mm only when the weekday (Date.getDay) matches today's,
		// otherwise MM-dd HH:mm. Under the 372-day year it also shows MM-dd HH:mm; older times
		// give yyyyMMdd.
		if (diff < day) {
			if (new Date().getDay() == addeddate.getDay()) {

				result = format3.format(addeddate);
			} else {
				result = format6.format(addeddate);
			}

		} else if (diff < year) {
			result = format6.format(addeddate);
		} else {
			result = format5.format(addeddate);
		}

		return result;
	}

	public static String parseURL(String time) {
		if (time == null) {
			return null;
		}

		StringBuilder result;
		Date addeddate = new Date(Long.parseLong(time));

		// The result is IMAGE_URL followed directly by the yyyyMMdd date, with no separator added
		// here.
		result = new StringBuilder(String.valueOf(UrlConstant.IMAGE_URL));
		result.append(format5.format(addeddate));

		return result.toString();
	}

	/**
	 * YYYYMMDD
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFormateForImg(String time) {
		if (time == null) {
			return null;
		}

		String result;
		Date addeddate = new Date(Long.parseLong(time));
		result = format5.format(addeddate);

		return result;
	}

	public static String getTimeFormateForNotice(String time) {
		if (time == null) {
			return null;
		}

		String result;
		Date addeddate = new Date(Long.parseLong(time));
		result = format8.format(addeddate);

		return result;
	}
	
	public static String getTimeFormateForComment(String time) {
		if (time == null) {
			return null;
		}

		String result;
		Date addeddate = new Date(Long.parseLong(time));
		result = format9.format(addeddate);

		return result;
	}
	
	/**
	 * 将时间转为String输出,以今天零点为基线 评论和通知页面使用 今天之内两个小时以内显示相对时间，否则显示 时:分，今天之前显示 月-日 时:分
	 * 
	 * @param time
	 * @return
	 */
	public static String timeFormateForComment(String time) {
		if (time == null) {
			return null;
		}

		String result = null;
		Date createTime;
		
			createTime = new Date(Long.parseLong(time));
		
		Calendar calendar = Calendar.getInstance();
		Calendar current = Calendar.getInstance();
		current.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		current.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		current.set(Calendar.DATE, calendar.get(Calendar.DATE));
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		calendar.setTime(createTime);

		if (calendar.after(current)) {
			long diff = new Date().getTime() - createTime.getTime();

			if (diff <= 300000) {
				return "刚刚";
			} else if (diff <= minute * 30) {
				return "25分钟前";
			} else if (diff <= 60 * minute) {
				return "1小时前";
			} else if (diff <= 2 * 60 * minute) {
				return "2小时前";
			}

			result = format3.format(createTime);
		} else {
			result = format6.format(createTime);
		}

		return result;
	}

	/**
	 * 判断密码是否符合
	 * 6-16位
	 * 
	 * @param newPWD
	 * @return
	 */
	public static boolean isAccord(String newPWD) {
		// Only the UTF-16 char count is checked, so any content passes: "123456" is accepted,
		// while null or a 5-char string is not.
		boolean result = false;

		if (null != newPWD) {
			int pswLength = newPWD.length();
			if (pswLength >= 6 && pswLength <= 16) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 两次UTF－8转码
	 * 
	 * @param s
	 * @return
	 */
	public static String encodeTwo(String s) {
		String result = "";
		try {
			// The second pass encodes the percent signs left by the first. A space becomes "+" and
			// then "%2B", and "中" becomes %E4%B8%AD and then %25E4%25B8%25AD.
			result = URLEncoder.encode(URLEncoder.encode(s, "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * UTF－8转码
	 * 
	 * @param s
	 * @return
	 */
	public static String encodeUTF8(String s) {
		String result = "";
		try {
			result = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解码（ＵＴＦ－８解码两次）
	 * 
	 * @param s
	 * @return
	 */
	public static String decodeTwo(String s) {
		String result = "";
		try {
			// Reverses encodeTwo by decoding twice; a malformed % sequence throws
			// IllegalArgumentException, which is not caught here.
			result = URLDecoder.decode(URLDecoder.decode(s, "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * One value is shared by every caller, so two clicks on different screens within 500 ms also
	 * count as a double click.
	 */
	public static long lastClickTime;

	/**
	 * 界面显示屏蔽连续点击 500毫秒无效
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// The value is updated on every call, including rejected ones, so taps 400 ms apart keep
		// being rejected; a gap of 0 (same millisecond) is not treated as fast.
		lastClickTime = time;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		return false;
	}

	/**
	 * 去除、空格及符号
	 * 
	 * @return
	 */
	public static String format(String string) {
		// The character class removes ASCII and full-width punctuation plus the space; the
		// trailing - is literal because it ends the class.
		String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]";
		String result = string.replaceAll(regex, "");

		return result;
	}

	/**
	 * 去除文章标题中的空格及符号
	 * 
	 * @param title
	 * @return
	 */
	public static String formatTitle(String title) {

		// These are literal replacements, not regex, so only these ten characters are removed,
		// e.g. "A: b?" becomes "Ab".
		return title.replace("%", "")
				.replace(" ", "")
				.replace(":", "")
				.replace("?", "")
				.replace("[", "")
				.replace("]", "")
				.replace(".", "")
				.replace(",", "")
				.replace("+", "")
				.replace("\"", "");
	}

	/**
	 * 评论内容转换
	 * 
	 * @param comment
	 * @return
	 */
	public static String formatComment(String comment) {

		// Only % is stripped, e.g. "50%" becomes "50".
		return comment.replace("%", "");
	}

	/**
	 * 半角转全角
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// A space (32) maps to the ideographic space U+3000 (12288). Other chars below 127
			// shift by 65248 into the full-width block, e.g. 'A' (65) becomes U+FF21 (65313).
			// Chars at 127 or above are kept unchanged.
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;

			}
			if (c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Emoji outside the Basic Multilingual Plane arrive as surrogate halves (0xD800–0xDFFF), which
	 * fail every range in isWordCharacter, as do control chars other than NUL, tab, LF and CR.
	 */
	private static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isWordCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为非表情字符
	 * 
	 * @param codePoint
	 * @return
	 */
	private static boolean isWordCharacter(char codePoint) {
		// Accepts NUL, tab, LF, CR and the BMP ranges outside the surrogate block, excluding
		// U+FFFE and U+FFFF.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * 去除表情字符
	 * 
	 * @param source
	 * @return
	 */
	public static String removeEmoji(String source) {
		// The first scan lets a string with nothing to remove return the same instance without
		// allocating.
		if (!containsEmoji(source)) {
			return source; // 如果不包含，直接返回
		}
		StringBuilder buf = null;
		int len = source.length();
		// Keeps the chars that pass isWordCharacter, in order, so both halves of a surrogate-pair
		// emoji are dropped, e.g. "hi😀" becomes "hi"; if no char passes, the result is "".
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isWordCharacter(codePoint)) { // 如果能匹配，则该字符是文字字符就不过滤
				if (buf == null) {
					buf = new StringBuilder(source.length());
				}
				buf.append(codePoint);
			}
		}
		if (buf == null) {
			return "";
		} else {
			if (buf.length() == len) {// 这里的意义在于尽可能少的toString，因为会重新生成字符串
				return source;
			} else {
				return buf.toString();
			}
		}
	}
}
