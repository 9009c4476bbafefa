/*
 * Turns millisecond values into duration strings, formatted dates, relative ages and counts of
 * remaining days, measuring against the system clock where needed.
 */
package cn.lannedor.flygift.emoji.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/**
	 * 毫秒转换为00:00:00格式
	 * 
	 * @param milliseconds
	 *            时间(毫秒)
	 * @return 返回指定格式时间
	 */
	public static String formatDuration(long milliseconds) {
		String result = null;
		// Example: 3,725,000 ms gives hour 1, minute 2 and second 5, or "01:02:05". 65,000 ms has
		// no hours and gives "01:05".
		int hour = (int) milliseconds / 3600000;
		int minute = (int) (milliseconds % 3600000) / 60000;
		int second = (int) milliseconds % 60000 / 1000;
		if (hour > 0) {
			result = String.format("%02d:%02d:%02d", hour, minute, second);
		} else {
			result = String.format("%02d:%02d", minute, second);
		}
		return result;
	}

	/**
	 * 时间格式化
	 * 
	 * @param format
	 *            格式（例如：yyyy-MM-dd）
	 * @param milliseconds
	 *            毫秒
	 */
	public static String formatDate(String format, long milliseconds) {
		Date d = new Date(milliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	/**
	 * 将时间（秒）转换为相对时间
	 */
	public static String formatRelativeTime(long milliseconds) {
		String timeStr = "刚刚";
		long now = System.currentTimeMillis();
		// The argument is treated as seconds and scaled to ms here. Future times and times under a
		// minute old stay 刚刚. 90 minutes ago gives 1小时前, 3 days gives 3天前, and more than 7 whole
		// days gives a yyyy-MM-dd date.
		long time = milliseconds * 1000;
		long elapsedMs = now - time;
		if (elapsedMs > 0) {
			if (elapsedMs / (1000L * 60 * 60 * 24) > 7) {
				timeStr = formatDate("yyyy-MM-dd", milliseconds * 1000);
			} else if (elapsedMs / (1000L * 60 * 60 * 24) >= 1 && elapsedMs / (1000L * 60 * 60 * 24) <= 7) {
				timeStr = (elapsedMs / (1000L * 60 * 60 * 24)) + "天前";
			} else if (elapsedMs / (1000L * 60 * 60) > 0) {
				timeStr = (elapsedMs / (1000L * 60 * 60)) + "小时前";
			} else if (elapsedMs / (1000L * 60) > 0) {
				timeStr = (elapsedMs / (1000L * 60)) + "分钟前";
			}
		}
		return timeStr;
	}

	/**
	 * 获取距离现在的剩余天数（特殊： 今天剩余天数为0）
	 * 
	 * @param milisecond
	 *            未来的毫秒数
	 * @return 未来milisecond 距现在的剩余天数
	 */
	public static int daysUntil(long milisecond) {
		int days = 0;
		long currentMilisecond = System.currentTimeMillis();
		if (milisecond > currentMilisecond) {
			// Partial days round up, so 25 hours ahead gives 2. Any past or current time gives 0.
			days = (int) Math.ceil((milisecond - currentMilisecond) / (24 * 60 * 60 * 1000.0));
		}
		return days;
	}
}
