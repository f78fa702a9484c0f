/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: Chinese
 * date and time text, handed on to xk-time's TimeNLPUtil. Only the members this library calls;
 * the boolean flags, whose meaning the callers don't tell, are ignored.
 */
package cn.com.xy.sms.sdk.Iservice;

import com.xkzhangsan.time.nlp.TimeNLP;
import com.xkzhangsan.time.nlp.TimeNLPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DateTimeNormalizer {
	private static final Pattern YEAR = Pattern.compile("\\d{4}\\s*[年\\-/.]|[今明去前后下上]年");
	private static final Pattern DATE = Pattern.compile("[月日号天]|\\d{1,2}[\\-/.]\\d{1,2}(?![\\d:：])");
	private static final Pattern TIME = Pattern.compile("\\d{1,2}\\s*[:：点时]");

	/** One TimeUnit a time expression, in order; each later one carries the date of the earlier. */
	public static TimeUnit[] parse(String text, Date base, boolean b1, boolean b2) {
		List<Date> dates = times(text, base);
		TimeUnit[] units = new TimeUnit[dates.size()];
		for (int i = 0; i < units.length; i++) {
			units[i] = new TimeUnit(dates.get(i));
		}
		return units;
	}

	/** The instant the whole text names relative to base, or null when it names none. */
	public static Date convertDate(String text, Date base, boolean b1, boolean b2, boolean b3) {
		List<Date> dates = times(text, base);
		return dates.isEmpty() ? null : dates.get(dates.size() - 1);
	}

	/**
	 * The date and time the text names, keeping only the fields it gives: "5月1日 08:30" gives
	 * "5月1日 08:30", "2027-05-01 08:30" gives "2027年5月1日 08:30". Null when it names none.
	 */
	public static String convertDateToString(String text, Date base, boolean b1, boolean b2) {
		Date date = convertDate(text, base, b1, b2, false);
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuilder sb = new StringBuilder();
		if (YEAR.matcher(text).find()) {
			sb.append(c.get(Calendar.YEAR)).append("年");
		}
		if (DATE.matcher(text).find()) {
			sb.append(c.get(Calendar.MONTH) + 1).append("月").append(c.get(Calendar.DAY_OF_MONTH)).append("日");
		}
		if (TIME.matcher(text).find()) {
			sb.append(sb.length() > 0 ? " " : "").append(new SimpleDateFormat("HH:mm").format(date));
		}
		return sb.toString();
	}

	private static List<Date> times(String text, Date base) {
		Date now = base == null ? new Date() : base;
		List<TimeNLP> list = TimeNLPUtil.parse(text, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(now));
		List<Date> dates = new ArrayList<Date>();
		for (int i = 0; list != null && i < list.size(); i++) {
			dates.add(list.get(i).getTime());
		}
		if (!dates.isEmpty() && !DATE.matcher(text).find()) {
			// xk-time weighs a time of day alone against the real clock: put it at the first such
			// time at or after base instead, and the later units with it.
			Calendar first = Calendar.getInstance();
			first.setTime(dates.get(0));
			Calendar next = Calendar.getInstance();
			next.setTime(now);
			for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
				next.set(field, first.get(field));
			}
			if (next.getTime().before(now)) {
				next.add(Calendar.DATE, 1);
			}
			long shift = next.getTimeInMillis() - first.getTimeInMillis();
			for (int i = 0; i < dates.size(); i++) {
				dates.set(i, new Date(dates.get(i).getTime() + shift));
			}
		}
		return dates;
	}
}
