/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: the SDK's
 * data folder, the sender's signature, and a small recogniser of flight and train numbers, dates
 * and times. Only the members this library calls.
 */
package cn.com.xy.sms.sdk.dex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DexUtil {
	/** System property naming the SDK's data folder; a folder under java.io.tmpdir by default. */
	public static final String DATA_DIR_PROPERTY = "xy.sdk.dir";

	private static final Pattern CORP_START = Pattern.compile("^\\s*【([^】]+)】");
	private static final Pattern CORP_END = Pattern.compile("【([^】]+)】\\s*$");

	private static final String DATE = "(?<!\\d)(?:\\d{4}年\\d{1,2}月\\d{1,2}[日号]?|\\d{1,2}月\\d{1,2}[日号]?|\\d{4}-\\d{1,2}-\\d{1,2}|今天|明天|后天)";
	private static final String TIME = "(?<!\\d)\\d{1,2}[:：]\\d{2}(?!\\d)";
	private static final Pattern SECTION = Pattern.compile("(" + DATE + ")\\s*(" + TIME + ")\\s*(?:-|—|－|~|至|到)\\s*(" + TIME + ")");
	private static final Pattern DATE_PA = Pattern.compile(DATE);
	private static final Pattern TIME_PA = Pattern.compile(TIME);
	private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9]+");
	private static final Pattern TRAIN = Pattern.compile("[GCDZTKLYS]\\d{1,4}");
	private static final Pattern FLIGHT = Pattern.compile("(?:[A-Za-z][A-Za-z0-9]|[0-9][A-Za-z])\\d{3,4}");

	/** The folder of the SDK's data files of that name, ending with a separator. */
	public static String getFilePath(String name) {
		String base = System.getProperty(DATA_DIR_PROPERTY,
				System.getProperty("java.io.tmpdir") + File.separator + "xy_sdk");
		return base + File.separator + name + File.separator;
	}

	/** The signatures in 【】 at the start or end of the SMS, e.g. "【国航】您已…" gives ["国航"]. */
	public static String[] getCorpArr(String content) {
		List<String> corps = new ArrayList<String>();
		if (content != null) {
			int from = 0;
			Matcher start = CORP_START.matcher(content);
			if (start.find()) {
				corps.add(start.group(1));
				from = start.end();
			}
			Matcher end = CORP_END.matcher(content);
			if (end.find(from)) {
				corps.add(end.group(1));
			}
		}
		return corps.toArray(new String[0]);
	}

	/** The first signature, or "". */
	public static String getCorp(String content) {
		String[] corps = getCorpArr(content);
		return corps.length == 0 ? "" : corps[0];
	}

	/**
	 * Recognises the SMS as {"items":[{"type":…,"text":…},…]}, in the order of the text: "9" a
	 * flight number, "10" a train number, "15" a date-time section (with startText and endText),
	 * "1" a date and "2" a time outside a section.
	 */
	public static String parseRecogniseValue(String phoneNumber, String smsContent,
			long msgTime, Map<String, String> extend) {
		// Items by where they start in the text; no two of them start at the same place.
		TreeMap<Integer, JSONObject> found = new TreeMap<Integer, JSONObject>();
		boolean[] taken = new boolean[smsContent.length()];
		try {
			Matcher m = SECTION.matcher(smsContent);
			while (m.find()) {
				JSONObject item = item("15", m.group());
				item.put("startText", m.group(1) + " " + m.group(2));
				item.put("endText", m.group(1) + " " + m.group(3));
				add(found, taken, m, item);
			}
			m = TOKEN.matcher(smsContent);
			while (m.find()) {
				if (TRAIN.matcher(m.group()).matches()) {
					add(found, taken, m, item("10", m.group()));
				} else if (FLIGHT.matcher(m.group()).matches()) {
					add(found, taken, m, item("9", m.group()));
				}
			}
			for (Pattern p : new Pattern[] { DATE_PA, TIME_PA }) {
				m = p.matcher(smsContent);
				while (m.find()) {
					if (!taken[m.start()]) {
						add(found, taken, m, item(p == DATE_PA ? "1" : "2", m.group()));
					}
				}
			}
			return new JSONObject().put("items", new JSONArray(found.values())).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject item(String type, String text) throws JSONException {
		return new JSONObject().put("type", type).put("text", text);
	}

	private static void add(TreeMap<Integer, JSONObject> found, boolean[] taken, Matcher m, JSONObject item) {
		found.put(m.start(), item);
		for (int i = m.start(); i < m.end(); i++) {
			taken[i] = true;
		}
	}
}
