/*
 * Recognises a flight or train itinerary in an SMS and turns it into a card result map keyed by
 * theReturn and Result. parseMsgForCardUseRecognise loads a Kryo-serialised feature config, finds
 * public info for the sender, and asks DexUtil.parseRecogniseValue for typed items. setRecognise
 * sorts those items into flight, train, date, time and time-section lists. The plane path runs
 * first and the train path only if the plane path gives no success; each path checks scene ids,
 * picks a title through parseTitle's keyword match, turns date text into epoch millis and wraps
 * itemKey/itemName/itemValue objects with buildResult. Failure reasons collect in the static
 * sBuilder, which each call clears first, and getParseFailMap reports them; the kryo instance,
 * sBuilder and isTest are static and shared by every call.
 */
package com.xy.featureidentity;

import android.content.Context;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.Iservice.Benchmark;
import cn.com.xy.sms.sdk.Iservice.DateTimeNormalizer;
import cn.com.xy.sms.sdk.Iservice.ErrorLogManager;
import cn.com.xy.sms.sdk.Iservice.TimeUnit;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.log.LogManager;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRecogniseEngine {
	public static final String KEY_CONTENTARR = "contentArr";
	public static final String SER_PUB_INFO = "SER_PUB_INFO";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TEXT = "text";
	public static final String KEY_START_TEXT = "startText";
	public static final String KEY_END_TEXT = "endText";
	public static final String KEY_SCENEIDS = "sceneIds";
	private static final String TRAIN_TYPE = "10";
	private static final String DATE_TIME_SECTION_TYPE = "15";
	private static final String FLIGHT_TYPE = "9";
	private static final String DATE_TYPE = "1";
	private static final String TIME_TYPE = "2";
	public static final String KEY_AREACODE = "areaCode";
	public static final String KEY_PARSE_FAIL_REASON = "FAIL_REASON";
	public static final String KEY_FROM = "isFromFeature";
	public static final String KEY_THE_RETURN = "theReturn";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_ITEMS = "items";
	public static final String KEY_TITLE_NO = "titleNo";
	public static final String KEY_TITLE_NAME = "titleName";
	public static final String KEY_CHANNEL = "CHANNEL";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String FEATURE_CONF = "feature";
	public static final String CONFIGMAP = "configMap";
	public static final String INCLUDE = "include";
	public static final String EXCLUDE = "exclude";
	public static final String PLANELIST = "planeList";
	public static final String TRAINLIST = "trainList";
	public static final String MSG_SEND_TIME = "MSG_SEND_TIME";
	public static final String EX_NEED_FEATURE_PREDICT = "EX_NEED_FEATURE_PREDICT";
	public static final String EX_KEY_PARAM_SCANNER_SIDS = "scanner_sids";
	public static final String EX_KEY_PARAM_PREDICT_SIDS = "predict_sids";
	public static final String EX_KEY_PARAM_PLANE_FEATURE_ON = "EX_PLANE_FEATURE_ON";
	public static final String EX_KEY_PARAM_TRAIN_FEATURE_ON = "EX_TRAIN_FEATURE_ON";
	public static final String TIME_ZONE = "timezone";
	private static final int FAIL_TIME = -1;
	/**
	 * Fixed GMT+08:00 zone that parseTimeZoneDate uses in the date-plus-time-list path; the zone
	 * that addTimezone2ContentArr reads from baseResult is written into the content array and does
	 * not feed this conversion.
	 */
	private static TimeZone mTimeZone = TimeZone.getTimeZone("GMT+08:00");
	/**
	 * Set again from the CONF_RECOGNISE_DEBUGABLE entry of extend on each
	 * parseMsgForCardUseRecognise call; when true, the content builders add extra *Test items that
	 * hold formatted times next to the millis.
	 */
	public static boolean isTest = false;
	/**
	 * Selector for parseTime(List, List, int, ...): TIME_START picks the departure result and
	 * TIME_END picks the arrival result.
	 */
	private static final int TIME_START = 0;
	private static final int TIME_END = 1;
	private static String PLANE = "plane";
	private static String TRAIN = "train";
	/**
	 * One shared Kryo instance, built once in the static block with reference tracking off;
	 * readKryo locks on it, since a Kryo instance must not be used by two threads at once.
	 */
	static Kryo kryo = null;
	static {
		kryo = new Kryo();
		kryo.setReferences(false);
	}

	/**
	 * Reads one class-tagged object from the file through a 2 KB buffered Input and casts it
	 * unchecked to T. An IOException such as a missing file gives null; any other exception from
	 * reading passes to the caller after finally has closed both streams.
	 */
	public static <T> T readKryo(final String filepath, final Kryo kryo) {
		FileInputStream stream = null;
		Input input = null;
		T obj = null;
		synchronized (kryo) {
			try {
				stream = new FileInputStream(filepath);
				input = new Input(stream, 1024 * 2);
				obj = (T) kryo.readClassAndObject(input);
			} catch (IOException e) {
			} finally {
				// Closes the raw stream and the Input wrapper; close skips whichever of them is
				// still null when opening failed.
				close(stream, input);
			}
		}
		return obj;
	}

	/**
	 * Closes each non-null argument and ignores its IOException, so one failed close does not stop
	 * the rest.
	 */
	public static void close(final Closeable... iss) {
		for (Closeable is : iss) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Shared buffer of parse failure reasons, created lazily by the methods below; each reason
	 * ends with ";", so reasons "a" then "b" read "a;b;".
	 */
	public static StringBuilder sBuilder = null;

	/*
	 * 添加解析失败的原因
	 */
	public static void addParseFailReason(String reason) {
		// Creates the buffer if needed so a reason can be added before any reset.
		try {
			if (sBuilder == null) {
				sBuilder = new StringBuilder();
			}
			sBuilder.append(reason + ";");
		} catch (Throwable e) {
		}
	}

	/*
	 * 重置StringBuilder
	 */
	public static void resetBuilder() {
		// parseMsgForCardUseRecognise calls this first, so only reasons from the current message
		// reach getParseFailMap.
		try {
			if (sBuilder == null) {
				sBuilder = new StringBuilder();
			}
			sBuilder.setLength(0);
		} catch (Throwable e) {
		}

	}

	/*
	 * 返回解析失败的原因
	 */
	public static String getParseFailReason() {
		// Gives "" when no reason was ever added and the buffer was never created.
		String s = "";
		try {
			s = sBuilder == null ? "" : sBuilder.toString();
		} catch (Throwable e) {
		}
		return s;
	}

	/**
	 * 得到List的大小
	 * 
	 * @param list
	 * @return
	 */
	public static int getListSize(List<?> list) {
		// Gives 0 for null as well as for an empty list, so log lines never fail on a null list.
		int i = 0;
		try {
			if (list != null && !list.isEmpty()) {
				i = list.size();
			}
		} catch (Throwable e) {
		}
		return i;
	}

	/**
	 * 得到Map的大小
	 * 
	 * @param map
	 * @return
	 */
	public static int getMapSize(Map<?, ?> map) {
		int i = 0;
		try {
			if (map != null && !map.isEmpty()) {
				i = map.size();
			}
		} catch (Throwable e) {
		}
		return i;
	}

	/**
	 * Builds the failure result: theReturn is a JSONObject holding isFromFeature=true and the
	 * collected reasons under FAIL_REASON, and Result is false; if a put throws, the whole map
	 * becomes null.
	 */
	public static Map<String, Object> getParseFailMap() {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONObject theReturn = new JSONObject();
			theReturn.put(KEY_FROM, true);
			theReturn.put(KEY_PARSE_FAIL_REASON, getParseFailReason());
			map.put(KEY_THE_RETURN, theReturn);
			map.put(KEY_RESULT, false);
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	/*
	 * 判断true false
	 */
	public static boolean isTrue(String key, String defValue,
			Map<String, String> extend) {
		// When the key is present its value alone decides, and only the exact lowercase "true"
		// counts, so "TRUE" or a null value gives false; defValue is used only when extend is null
		// or lacks the key.
		if (extend != null && extend.containsKey(key)) {
			String s = extend.get(key);
			return "true".equals(s);
		} else {
			return "true".equals(defValue);
		}
	}

	/**
	 * 从Map的value中获取key值对应的value
	 * 
	 * @param key
	 * @param baseResult
	 * @return
	 */
	public static Object getValueByKey(String key, Map<String, Object> baseResult) {
		// Gives null for an empty key, a null map or an absent key.
		Object obj = null;
		try {
			if (!TextUtils.isEmpty(key) && baseResult != null
					&& baseResult.containsKey(key)) {
				obj = baseResult.get(key);
			}
		} catch (Throwable e) {
		}
		return obj;
	}

	/**
	 * 
	 * @param context
	 * @param phoneNumber
	 * @param smsCenterNum
	 * @param smsContent
	 * @return
	 */
	public static Map<String, Object> parseMsgForCardUseRecognise(
			Context context, String phoneNumber, String smsCenterNum,
			String smsContent, Map<String, Object> baseResult,
			Map<String, String> extend) {
		// Gives a success map from the plane path, else from the train path, else the failure map;
		// any Throwable on the way also ends in the failure map.
		try {
			resetBuilder();
			// A null extend is replaced by a local map; a caller's non-null map is changed in
			// place when KEY_CHANNEL is added.
			if (extend == null) {
				extend = new HashMap<String, String>(8);
			}
			if (!extend.containsKey(KEY_CHANNEL)) {
				extend.put(KEY_CHANNEL, "HUAWEIXIAOYICARD");
			}
			isTest = isTrue("CONF_RECOGNISE_DEBUGABLE", "false", extend);
			// The config file sits in the directory that DexUtil gives for the feature config,
			// with this name joined directly to that path; its map holds the CONFIGMAP entry plus
			// one entry per scene id, read later by parseTitle.
			String filePath = DexUtil.getFilePath(FEATURE_CONF);
			String fileName = filePath + "featureconf.obj";
			HashMap<String, HashMap<String, String>> featureConfigMap = readKryo(
					fileName, kryo);
			if (featureConfigMap == null || featureConfigMap.isEmpty()) {
				ErrorLogManager.log("ParseRecogniseEngine featureConfigMap is null");
				addParseFailReason("featureConfigMap is null");
				return getParseFailMap();
			}
			// configMap carries the comma-separated id lists that gate each path: planeList for
			// flights and trainList for trains.
			HashMap<String, String> configMap = featureConfigMap
					.get(CONFIGMAP);
			if (configMap == null || configMap.isEmpty()) {
				ErrorLogManager.log("ParseRecogniseEngine configMap is null");
				addParseFailReason("configMap is null");
				return getParseFailMap();
			}
			final String planeListStr = configMap.get(PLANELIST);
			final String trainListStr = configMap.get(TRAINLIST);
			String areaCode = extend.get(KEY_AREACODE);
			String corp = getCorp(smsContent);
			// Public info passed in baseResult wins when it is a JSONObject; otherwise it is
			// queried by reflection from phone number, corp and area code. A non-JSONObject return
			// from that call fails the cast and ends in the failure map through the outer catch.
			Object pubInfo = getValueByKey(SER_PUB_INFO, baseResult);
			JSONObject jsonObject;
			if (pubInfo instanceof JSONObject) {
				jsonObject = (JSONObject) pubInfo;
			} else {
				jsonObject = null;
			}
			if (jsonObject == null) {
				jsonObject = (JSONObject) ReflectionUtils.invoke(
						"DataManagement",
						"cn.com.xy.sms.sdk.datamanagement.DataManagement",
						"queryPublicInfo", new Class[] { String.class,
								String.class, String.class }, new Object[] {
								phoneNumber, corp, areaCode });

			}
			// scannerSids is "" unless baseResult holds a String; predictSids stays null when
			// prediction is switched off and becomes "" when it is on but not supplied as a
			// String.
			Object tempScannerSids = getValueByKey(EX_KEY_PARAM_SCANNER_SIDS,
					baseResult);
			String scannerSids = tempScannerSids instanceof String ? (String) tempScannerSids
					: "";
			String predictSids = null;
			boolean needPredict = isTrue(EX_NEED_FEATURE_PREDICT, "true", extend);
			if (needPredict) {
				Object tempPredictSids = getValueByKey(EX_KEY_PARAM_PREDICT_SIDS,
						baseResult);
				predictSids = tempPredictSids instanceof String ? (String) tempPredictSids
						: "";
			}
			ErrorLogManager.log("ParseRecogniseEngine queryPublicInfo=" + jsonObject);
			// The message send time from extend, or 0 when absent, is passed as the base time for
			// relative dates.
			String strRst = DexUtil.parseRecogniseValue(phoneNumber, smsContent,
					getMsgTime(extend), extend);
			List<String> planeNoList = new ArrayList<String>();
			List<String> trainNoList = new ArrayList<String>();
			List<JSONObject> timeSectionList = new ArrayList<JSONObject>();
			List<String> dateList = new ArrayList<String>();
			List<String> timeList = new ArrayList<String>();
			// Fills the five lists in the order items appear in the recognised JSON; the parse
			// methods later read the first entries by index.
			setRecognise(strRst, planeNoList, trainNoList, timeSectionList,
					dateList, timeList);
			Map<String, Object> tempMap = null;
			List<String> planeIdList = parseList(planeListStr);
			// Both feature switches default to on and are off only when extend holds a value other
			// than "true".
			boolean planeFeatureOn = isTrue(EX_KEY_PARAM_PLANE_FEATURE_ON,
					"true", extend);
			boolean trainFeatureOn = isTrue(EX_KEY_PARAM_TRAIN_FEATURE_ON,
					"true", extend);
			// isPlaneTitleNo needs exactly one flight number and a scene or predict id whose first
			// five characters are in planeList before any airport parsing runs.
			if (isPlaneTitleNo(planeFeatureOn, planeIdList, jsonObject,
					scannerSids, planeNoList, needPredict, predictSids)) {
				// districtParse gives a list of station lists; parsePlane accepts exactly one
				// list, from which it reads departure and arrival airports.
				List<List<String>> list = AirportParse.districtParse(smsContent);
				if (list != null && !list.isEmpty()) {
					tempMap = parsePlane(smsContent, jsonObject, planeNoList,
							timeSectionList, dateList, timeList, list,
							featureConfigMap, scannerSids, predictSids,
							baseResult, extend);
					// Only a map whose Result is true ends the call; a null or failed plane result
					// falls through to the train path.
					if (tempMap != null && tempMap.containsKey(KEY_RESULT)
							&& (Boolean) tempMap.get(KEY_RESULT)) {
						return tempMap;
					}
				} else {
					addParseFailReason("districtParse is Empty");
				}
			}
			List<String> trainIdList = parseList(trainListStr);
			if (isTrainTitleNo(trainFeatureOn, trainIdList, jsonObject,
					scannerSids, trainNoList, needPredict, predictSids)) {
				// The first train rule uses TrainParse on the raw content; the second rule, which
				// works from the recognised number and date lists, runs only when the first gives
				// null.
				tempMap = parseTrain(smsContent, jsonObject, featureConfigMap,
						scannerSids, predictSids, baseResult, extend);
				if (tempMap == null) {
					tempMap = parseTrain(smsContent, jsonObject, trainNoList,
							timeSectionList, dateList, timeList,
							featureConfigMap, scannerSids, predictSids,
							baseResult, extend);
				}
				if (tempMap != null && tempMap.containsKey(KEY_RESULT)
						&& (Boolean) tempMap.get(KEY_RESULT)) {
					return tempMap;
				}
			}
		} catch (Throwable e) {
		}
		// Reached on any failed path or caught Throwable, and reports the reasons collected so
		// far.
		return getParseFailMap();
	}

	/*
	 * 更据索引从列表中的得到一条数据
	 */
	public static String getValueFromList(int index, List<String> list) {
		// Gives "" for a null or empty list or an index past the end; a negative index throws and
		// the catch also gives "".
		String s = "";
		try {
			s = list == null || list.isEmpty() || index >= list.size() ? ""
					: list.get(index);
		} catch (Throwable e) {
		}
		return s;
	}

	/*
	 * 机票类型的第2条解析规则
	 */
	public static Map<String, Object> parsePlane(String smsContent,
			JSONObject jsonObject, List<String> planeNoList,
			List<JSONObject> timeSectionList, List<String> dateList,
			List<String> timeList, List<List<String>> stationlist,
			HashMap<String, HashMap<String, String>> featureConfigMap,
			String scannerSids, String predictSids,
			Map<String, Object> baseResult, Map<String, String> extend) {
		// Needs exactly one flight number and exactly one station list. A single time section wins
		// over dates: its startText and endText go through parseTime(String); otherwise one or two
		// dates are combined with the time list. Gives buildResult's map, or null with a reason
		// recorded.
		try {
			if (planeNoList == null || planeNoList.size() != 1) {
				addParseFailReason("planeNoList size="
						+ getListSize(planeNoList));
				ErrorLogManager.log("ParseRecogniseEngine planeNoList size="
						+ getListSize(planeNoList));
				return null;
			}
			if (stationlist == null || stationlist.size() != 1) {
				addParseFailReason("stationlist size="
						+ getListSize(stationlist));
				ErrorLogManager.log("ParseRecogniseEngine stationlist size="
						+ getListSize(stationlist));
				return null;
			}
			final List<String> station = stationlist.get(0);
			// A station list with a single entry gives an empty arrival airport, which
			// buildPlaneContentArr still writes as an empty value.
			final String fromAirport = getValueFromList(0, station);
			final String toAirport = getValueFromList(1, station);
			ErrorLogManager.log("ParseRecogniseEngine timeSectionList size="
					+ getListSize(timeSectionList));
			ErrorLogManager.log("ParseRecogniseEngine dateList size=" + getListSize(dateList));
			// The time section branch is chosen whenever there is exactly one section, even when
			// dates were also recognised.
			if (timeSectionList != null && timeSectionList.size() == 1) {
				HashMap<String, String> titleMap = parseTitle(smsContent,
						jsonObject, featureConfigMap, PLANE, scannerSids,
						predictSids);
				ErrorLogManager.log("ParseRecogniseEngine titleMap size =" + getMapSize(titleMap));
				String titleNo = getKeyByName(KEY_TITLE_NO, titleMap);
				ErrorLogManager.log("ParseRecogniseEngine titleMap titleNo=" + titleNo);
				final String titleName = getKeyByName(KEY_TITLE_NAME, titleMap);
				// A title is required before any times are built, because buildResult rejects an
				// empty titleNo or titleName anyway.
				if (TextUtils.isEmpty(titleNo) || TextUtils.isEmpty(titleName)) {
					addParseFailReason("cannot find titleNo or titleName");
					return null;
				}
				JSONObject timeSection = timeSectionList.get(0);
				final String fromTime = timeSection != null ? timeSection
						.optString(KEY_START_TEXT) : "";
				final String toTime = timeSection != null ? timeSection
						.optString(KEY_END_TEXT) : "";
				// parseTime(String) falls back to the current clock when the text cannot be
				// parsed, so in this branch fromTime is never FAIL_TIME.
				JSONArray jsonArray = buildPlaneContentArr(
						getValueFromList(0, planeNoList),
						parseTime(fromTime, baseResult, extend),
						parseTime(toTime, baseResult, extend), fromAirport,
						toAirport, titleNo, titleName, baseResult);
				if (jsonArray != null && jsonArray.length() >= 0) {
					return buildResult(titleNo, titleName, jsonArray);
				}
			} else {
				// More than two dates, or none, leave the pair ambiguous, so only a date count of
				// one or two is attempted.
				if (dateList != null
						&& (dateList.size() == 1 || dateList.size() == 2)
						) {
					HashMap<String, String> titleMap = parseTitle(smsContent,
							jsonObject, featureConfigMap, PLANE, scannerSids,
							predictSids);
					ErrorLogManager.log("ParseRecogniseEngine titleMap size =" + getMapSize(titleMap));
					final String titleNo = getKeyByName(KEY_TITLE_NO, titleMap);
					ErrorLogManager.log("ParseRecogniseEngine titleMap titleNo =" + titleNo);
					final String titleName = getKeyByName(KEY_TITLE_NAME,titleMap);
					if (TextUtils.isEmpty(titleNo) || TextUtils.isEmpty(titleName)) {
						addParseFailReason("cannot find titleNo or titleName");
						return null;
					}
					// With one date, the arrival time needs two entries in timeList; with two
					// dates the second date is the arrival day, as worked in parseTime(List, List,
					// int, ...).
					JSONArray jsonArray = buildPlaneContentArr(
							getValueFromList(0, planeNoList),
							parseTime(dateList, timeList, TIME_START,
									baseResult, extend), parseTime(dateList,
									timeList, TIME_END, baseResult, extend),
							fromAirport, toAirport, titleNo, titleName,
							baseResult);
					if (jsonArray != null && jsonArray.length() >= 0) {
						return buildResult(titleNo, titleName, jsonArray);
					}
				} else {
					addParseFailReason("parsePlane time is not match");
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/*
	 * 解析火车类型数据的第一条规则
	 */
	public static Map<String, Object> parseTrain(String smsContent,
			JSONObject jsonObject,
			HashMap<String, HashMap<String, String>> featureConfigMap,
			String scannerSids, String predictSids,
			Map<String, Object> baseResult, Map<String, String> extend) {
		// First train rule: TrainParse gives one JSON string per train, holding trainNum,
		// startPlace, endPlace and date, and buildTrainContentArr(List, ...) turns them into
		// parallel arrays. Unlike the second rule it needs no recognised train number or time.
		try {
			List<String> list = TrainParse.trainParse(smsContent);
			if (list == null || list.isEmpty()) {
				addParseFailReason("trainParse fail");
				return null;
			}
			HashMap<String, String> titleMap = parseTitle(smsContent,
					jsonObject, featureConfigMap, TRAIN, scannerSids,
					predictSids);
			ErrorLogManager.log("ParseRecogniseEngine titleMap size=" + getMapSize(titleMap));
			String titleNo = getKeyByName(KEY_TITLE_NO, titleMap);
			ErrorLogManager.log("ParseRecogniseEngine titleMap titleNo =" + titleNo);
			String titleName = getKeyByName(KEY_TITLE_NAME, titleMap);
			if (TextUtils.isEmpty(titleNo) || TextUtils.isEmpty(titleName)) {
				addParseFailReason("cannot find titleNo or titleName");
				return null;
			}
			JSONArray jsonArray = buildTrainContentArr(list, baseResult, extend);
			if (jsonArray != null && jsonArray.length() >= 0) {
				return buildResult(titleNo, titleName, jsonArray);
			}
			ErrorLogManager.log("ParseRecogniseEngine buildTrainContentArr fail");
		} catch (Throwable e) {
		}
		return null;
	}

	/*
	 * 火车数据的第2条规则
	 */
	public static Map<String, Object> parseTrain(String smsContent,
			JSONObject jsonObject, List<String> trainNoList,
			List<JSONObject> timeSectionList, List<String> dateList,
			List<String> timeList,
			HashMap<String, HashMap<String, String>> featureConfigMap,
			String scannerSids, String predictSids,
			Map<String, Object> baseResult, Map<String, String> extend) {
		// Second train rule, the same shape as parsePlane but with no station check: exactly one
		// train number, then either a single time section or one or two dates. Only the departure
		// time is written into the result.
		try {
			// Unlike the plane rule, a wrong train number count adds no reason here;
			// isTrainTitleNo has already recorded one for that case.
			if (trainNoList == null || trainNoList.size() != 1) {
				ErrorLogManager.log("ParseRecogniseEngine trainNoList size ="
						+ getListSize(trainNoList));
				return null;
			}
			ErrorLogManager.log("ParseRecogniseEngine timeSectionList size ="
					+ getListSize(timeSectionList));
			ErrorLogManager.log("ParseRecogniseEngine dateList size =" + getListSize(dateList));
			if (timeSectionList != null && timeSectionList.size() == 1) {
				HashMap<String, String> titleMap = parseTitle(smsContent,
						jsonObject, featureConfigMap, TRAIN, scannerSids,
						predictSids);
				ErrorLogManager.log("ParseRecogniseEngine titleMap size=" + getMapSize(titleMap));
				String titleNo = getKeyByName(KEY_TITLE_NO, titleMap);
				ErrorLogManager.log("ParseRecogniseEngine titleMap titleNo =" + titleNo);
				final String titleName = getKeyByName(KEY_TITLE_NAME, titleMap);
				if (TextUtils.isEmpty(titleNo) || TextUtils.isEmpty(titleName)) {
					addParseFailReason("cannot find titleNo or titleName");
					return null;
				}
				JSONObject timeSection = timeSectionList.get(0);
				final String fromTime = timeSection != null ? timeSection
						.optString(KEY_START_TEXT) : "";
				final String toTime = timeSection != null ? timeSection
						.optString(KEY_END_TEXT) : "";
				JSONArray jsonArray = buildTrainContentArr(
						getValueFromList(0, trainNoList),
						parseTime(fromTime, baseResult, extend),
						parseTime(toTime, baseResult, extend), titleNo, titleName,
						baseResult);
				if (jsonArray != null && jsonArray.length() >= 0) {
					return buildResult(titleNo, titleName, jsonArray);
				}
			} else {
				if (dateList != null
						&& (dateList.size() == 1 || dateList.size() == 2)
						) {
					HashMap<String, String> titleMap = parseTitle(smsContent,
							jsonObject, featureConfigMap, TRAIN, scannerSids,
							predictSids);
					ErrorLogManager.log("ParseRecogniseEngine titleMap size=" + getMapSize(titleMap));
					String titleNo = getKeyByName(KEY_TITLE_NO, titleMap);
					ErrorLogManager.log("ParseRecogniseEngine titleMap titleNo =" + titleNo);
					final String titleName = getKeyByName(KEY_TITLE_NAME,titleMap);
					if (TextUtils.isEmpty(titleNo)
							|| TextUtils.isEmpty(titleName)) {
						addParseFailReason("cannot find titleNo or titleName");
						return null;
					}
					// In the date branch only the start time is worked out, and FAIL_TIME is
					// passed in the toTime position.
					JSONArray jsonArray = buildTrainContentArr(
							getValueFromList(0, trainNoList),
							parseTime(dateList, timeList, TIME_START,
									baseResult, extend), FAIL_TIME, titleNo,
							titleName, baseResult);
					if (jsonArray != null && jsonArray.length() >= 0) {
						return buildResult(titleNo, titleName, jsonArray);
					}
				} else {
					addParseFailReason("parseTrain time is not match");
				}
			}
		} catch (Throwable e) {

		}
		return null;
	}

	/*
	 * 构造返回结果
	 */
	public static Map<String, Object> buildResult(String titleNo,
			String titleName, JSONArray buildContentArr) {
		// Gives a success map only when title number, title name and a non-empty content array are
		// all present; otherwise null, so callers can treat null as failure.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (!TextUtils.isEmpty(titleNo) && !TextUtils.isEmpty(titleName)
					&& buildContentArr != null && buildContentArr.length() > 0) {
				JSONObject theReturn = new JSONObject();
				theReturn.put(KEY_TITLE_NO, titleNo);
				theReturn.put(KEY_TITLE_NAME, titleName);
				theReturn.put(KEY_CONTENTARR, buildContentArr);
				theReturn.put(KEY_FROM, true);
				map.put(KEY_THE_RETURN, theReturn);
				map.put(KEY_RESULT, true);
			} else {
				map = null;
			}

		} catch (Throwable e) {
			map = null;
		}
		return map;
	}

	/*
	 * 由类型得到类型的名字
	 */
	public static String getKeyByName(String key, HashMap<String, String> map) {
		// Gives null, not "", for an empty key or a null or empty map, and map.get can also give
		// null; callers test the result with TextUtils.isEmpty, which covers both.
		String s = "";
		try {
			s = TextUtils.isEmpty(key) || map == null || map.isEmpty() ? null
					: map.get(key);
		} catch (Throwable e) {

		}
		return s;
	}

	/**
	 * 获取scene_id
	 */
	public static HashMap<String, String> parseTitle(String msgBody,
			JSONObject jsonObject,
			HashMap<String, HashMap<String, String>> featureConfigMap,
			String needtype, String scannerSids, String predictSids) {
		// Works in two stages. First the online scene ids, taken from public info's sceneIds or
		// else scannerSids, are sorted and each is looked up as an exact config key. Then each
		// sorted predict id is matched as a prefix of the config keys in ascending key order. The
		// first entry whose type equals needtype, ignoring case, and whose keywords match gives
		// titleName and titleNo; otherwise null.
		try {
			if (featureConfigMap == null || featureConfigMap.isEmpty()) {
				return null;
			}
			String onlineSceneIds = getSceneIds(jsonObject, scannerSids);
			// With neither online ids nor predict ids there is nothing to look up.
			if (TextUtils.isEmpty(onlineSceneIds)
					&& TextUtils.isEmpty(predictSids)) {
				addParseFailReason("no sceneIds and no predictSids");
				return null;
			}
			List<String> list = parseList(onlineSceneIds);
			if (list != null && !list.isEmpty()) {
				// Sorting the ids makes the choice independent of their input order; parseList's
				// fixed-size list allows this in-place sort.
				Collections.sort(list);
				int size = list.size();
				for (int i = 0; i < size; i++) {
					String item = list.get(i);
					if (!TextUtils.isEmpty(item)) {
						HashMap<String, String> configMap = featureConfigMap
								.get(item);
						if (configMap != null && !configMap.isEmpty()) {
							String includes = configMap.get(INCLUDE);
							String excludes = configMap.get(EXCLUDE);
							String titleName = configMap.get(KEY_TITLE_NAME);
							String type = configMap.get(KEY_TYPE);
							if (needtype.equalsIgnoreCase(type)
									&& isMatch(msgBody, includes, excludes)) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(KEY_TITLE_NAME, titleName);
								map.put(KEY_TITLE_NO, item);
								return map;
							}
						}
					}
				}
			}
			// This reason is added before the predict stage, so it stays in the buffer even when
			// that stage succeeds; only the failure map reports it.
			addParseFailReason("onlineSceneIds =" + onlineSceneIds
					+ " not find match");
			ErrorLogManager.log("ParseRecogniseEngine predictList predictSids =" + predictSids);
			if (!TextUtils.isEmpty(predictSids)) {
				List<String> predictList = parseList(predictSids);
				ErrorLogManager.log("ParseRecogniseEngine predictList size =" + getListSize(predictList));
				if (predictList == null || predictSids.isEmpty()) {
					return null;
				}

				Collections.sort(predictList);
				int predictListSize = predictList.size();
				TreeMap<String, HashMap<String, String>> featureConfigTreeMap = new TreeMap<String, HashMap<String, String>>();
				// Copying into a TreeMap fixes ascending key order for the prefix scan, since
				// HashMap iteration order is unspecified. For example, predict id 12345 checks
				// config keys 12345 and 1234501 in that order and keeps the first that passes.
				featureConfigTreeMap.putAll(featureConfigMap);
				for (int i = 0; i < predictListSize; i++) {
					String predictId = predictList.get(i);
					for (Entry<String, HashMap<String, String>> entry : featureConfigTreeMap.entrySet()) {
						String key = entry.getKey();
						if (!TextUtils.isEmpty(key) && key.startsWith(predictId)) {
							HashMap<String, String> configMap = featureConfigMap
									.get(key);
							String includes = configMap.get(INCLUDE);
							String excludes = configMap.get(EXCLUDE);
							String titleName = configMap.get(KEY_TITLE_NAME);
							String type = configMap.get(KEY_TYPE);
							if (needtype.equalsIgnoreCase(type)
									&& isMatch(msgBody, includes, excludes)) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(KEY_TITLE_NAME, titleName);
								map.put(KEY_TITLE_NO, key);
								return map;
							}
						}
					}
				}
			}
			addParseFailReason("predictSids =" + predictSids
					+ " not find match");
		} catch (Throwable e) {
		}
		return null;
	}

	/*
	 * 是否匹配对应的关键词
	 */
	public static boolean isMatch(String text, String includes, String excludes) {
		// Needs a non-empty text and include list; at least one comma-separated include token must
		// occur in the text, and no exclude token may occur. For example, includes "a,b", excludes
		// "c": text "xb" gives true and text "bc" gives false. An empty token, as from a leading
		// or doubled comma, occurs in every text.
		boolean b = false;
		try {
			if (TextUtils.isEmpty(text) || TextUtils.isEmpty(includes)) {
				return b;
			}

			String[] includesWd = includes.split(",");
			String[] excludesWd = TextUtils.isEmpty(excludes) ? null : excludes
					.split(",");
			boolean incb = false, excb = false;
			if (includesWd != null) {
				for (String ss : includesWd) {
					if (text.indexOf(ss) > -1) {
						incb = true;
						break;
					}
				}
				if (!incb) {
					return b;
				}
			}
			if (excludesWd != null) {
				int length = excludesWd.length;
				for (int i = 0; i < length; i++) {
					String ss = excludesWd[i];
					if (text.indexOf(ss) > -1) {
						excb = true;
						break;
					}
				}
				if (excb) {
					return b;
				}
			}
			b = incb && !excb;
		} catch (Throwable e) {
		}
		return b;

	}

	/**
	 * Wraps one value in a new single-element array, the shape itemValue uses for single values.
	 */
	public static JSONArray getJSONArray(Object obj) {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(obj);
		return jsonArray;
	}

	/*
	 * 火车时间处理
	 */
	public static long parseTime(String time, Map<String, Object> baseResult,
			Map<String, String> extend) {
		// The base for relative date text is the message send time from extend, or the current
		// time when it is absent or 0.
		Date timeBase = null;
		try {
			long msgSendTime = getMsgTime(extend);
			if (msgSendTime != 0) {
				try {
					timeBase = new Date(msgSendTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				timeBase = new Date();
			}
		} catch (Throwable e) {
		}
		// convertDate gives the current time when it cannot parse the text, so this method never
		// gives FAIL_TIME.
		return convertDate(time, timeBase);
	}

	private static String timeFormatTranslate(String timeStr) {
		// Only a string of exactly four digits is rewritten: "0830" becomes "08:30"; anything
		// else, including "", comes back unchanged.
		if (timeStr.length() == 4 && timeStr.matches("^[0-9]\\d*$")) {
			String hours = timeStr.substring(0, 2);
			String minutes = timeStr.substring(2, 4);
			timeStr = hours + ":" + minutes;
		}
		return timeStr;
	}

	/**
	 * Rewrites a date to a year-first form for the normaliser. A leading one-digit month before a
	 * dash only gains a "0" prefix ("3-15" becomes "03-15"), even when a year follows. Otherwise
	 * the four patterns are tried in order: M/D/Y and D/M/Y with slashes, then the same with
	 * dashes, each rebuilt as Y-M-D. An ambiguous input such as 05/06/Y matches the month-first
	 * pattern first.
	 */
	private static String getDateString(String date) {
		if (date != null) {
			String regex1 = "^(\\d-\\d{1,2})";
			Pattern pt = Pattern.compile(regex1);
			Matcher mt = pt.matcher(date);
			if (mt.find()) {
				date = "0" + date;
			} else {
				String[] patterns = {
						"^((10)|(11)|(12)|(0?[1-9]))/((?<!\\d))([0-3][0-9]|0?[1-9])/[0-9][0-9][0-9]{2}",
						"^([0-3][0-9]|0?[1-9])/((?<!\\d))((10)|(11)|(12)|(0?[1-9]))/[0-9][0-9][0-9]{2}",
						"^((10)|(11)|(12)|(0?[1-9]))-((?<!\\d))([0-3][0-9]|0?[1-9])-[0-9][0-9][0-9]{2}",
						"^([0-3][0-9]|0?[1-9])-((?<!\\d))((10)|(11)|(12)|(0?[1-9]))-[0-9][0-9][0-9]{2}" };
				for (int i = 0; i < patterns.length; i++) {
					Pattern pattern = Pattern.compile(patterns[i]);
					Matcher matcher = pattern.matcher(date);
					if (matcher.find()) {
						String[] strArr;
						if (i == 0 || 1 == i) {
							strArr = date.split("/");
							if (1 == i) {
								date = strArr[2] + "-" + strArr[1] + "-"
										+ strArr[0];
							}
							if (i == 0) {
								date = strArr[2] + "-" + strArr[0] + "-"
										+ strArr[1];
							}
							return date;
						}
						if (2 == i || 3 == i) {
							strArr = date.split("-");
							if (3 == i) {
								date = strArr[2] + "-" + strArr[1] + "-"
										+ strArr[0];
							}
							if (2 == i) {
								date = strArr[2] + "-" + strArr[0] + "-"
										+ strArr[1];
							}
							return date;
						}
					}
				}
			}
		}
		return date;
	}

	public static boolean dateCompare(Date d1, Date d2) {
		// Compares coarse day numbers, year*365 + month*31 + day, from the deprecated Date getters
		// in the default zone; gives true only when d1 falls on an earlier day than d2, so the
		// same day gives false.
		long n1 = d1.getYear() * 365 + d1.getMonth() * 31 + d1.getDate();
		long n2 = d2.getYear() * 365 + d2.getMonth() * 31 + d2.getDate();
		return n1 < n2;
	}

	/**
	 * Takes the wall-clock fields of longTime in the default zone and parses them again as a time
	 * in timeZone, keeping the same clock reading. For example, 10:00 on a device at GMT+00 read
	 * again in GMT+08 gives an instant 8 hours earlier. Gives 0 if parsing fails.
	 */
	private static long parseTimeZoneDate(TimeZone timeZone, long longTime) {
		Date tzDate = new Date(longTime);
		String formatDate = "";
		formatDate += (tzDate.getYear() + 1900) + "-";
		formatDate += (tzDate.getMonth() + 1) + "-";
		formatDate += tzDate.getDate() + " ";
		formatDate += tzDate.getHours() + ":";
		formatDate += tzDate.getMinutes() + ":";
		formatDate += tzDate.getSeconds();
		DateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		sdf.setTimeZone(timeZone);
		long l = 0;
		try {
			tzDate = sdf.parse(formatDate);
			l = tzDate.getTime();
		} catch (ParseException e) {
		}
		return l;
	}

	/**
	 * 处理DateList和TimeList这种组合
	 * 
	 * @param dateList
	 * @param timeList
	 * @param timeType
	 *            ,如果是“TIME_START” 為開始時間，timeType= "TIME_END"為結束時間
	 * @return
	 */
	public static long parseTime(List<String> dateList, List<String> timeList,
			int timeType, Map<String, Object> baseResult,
			Map<String, String> extend) {
		// Gives FAIL_TIME unless the lists allow the requested end: TIME_START needs at least one
		// date; TIME_END needs two dates, or at least one date with two times. Start uses the
		// first date; end uses the second date when there are two.
		long l = FAIL_TIME;
		try {
			if (dateList == null || dateList.isEmpty()) {
				return l;
			}
			boolean canParse = false;
			if ((timeType == TIME_START && getListSize(dateList) >= 1)
					|| (timeType == TIME_END && ((getListSize(timeList) == 2 && getListSize(dateList) >= 1) || getListSize(dateList) == 2))
					) {
				canParse = true;
			}
			if (!canParse) {
				return l;
			}
			Date timeBase = null;
			long msgSendTime = getMsgTime(extend);
			if (msgSendTime != 0) {
				try {
					timeBase = new Date(msgSendTime);
				} catch (Exception e) {
				}
			} else {
				timeBase = new Date();
			}
			String baseDate = "";
			String baseDeparTime = "";
			String baseArriTime = "";
			/*
			 * （起飞和到达时间）开始时间和结束时间
			 */
			if (timeType == TIME_START) {
				baseDate = dateList.get(0);
			} else {
				if (dateList.size() == 2) {
					baseDate = dateList.get(1);
				} else {
					baseDate = dateList.get(0);
				}
			}
			// A base date that already contains ":" is taken as a full date-time and parsed alone,
			// without the time list.
			if (!TextUtils.isEmpty(baseDate)
					&& baseDate.indexOf(":") != -1) {
				l = convertDate(baseDate, timeBase);
			} else {
				// An empty timeList throws here, and the catch gives FAIL_TIME.
				baseDeparTime = timeList.get(0);
				if (timeList.size() == 2) {
					baseArriTime = timeList.get(1);
				} else {
					baseArriTime = "";
				}
				baseDeparTime = timeFormatTranslate(baseDeparTime);
				baseArriTime = timeFormatTranslate(baseArriTime);
				baseDate = getDateString(baseDate);
				// The date is normalised against the message time, and that result becomes the
				// base for reading the times, so each time falls on the parsed day.
				TimeUnit[] dateTu = DateTimeNormalizer.parse(baseDate,
						timeBase, true, false);
				if (dateTu == null || dateTu.length == 0 || dateTu[0] == null) {
					return FAIL_TIME;
				}
				// 如果（出发到达）时间被拆分开，则将两项拼为一项
				String timeArrStr = baseDeparTime + "-" + baseArriTime;
				TimeUnit[] timeArr = DateTimeNormalizer.parse(timeArrStr, dateTu[0].getTime(), true, false);
				if (timeArr == null || timeArr.length == 0
						|| timeArr[0] == null) {
					return FAIL_TIME;
				}
				String thisDateTime = getTime(baseDate, baseDeparTime);
				// The combined date and time text is used only for its markers: whether it carries
				// a month marker without a year marker.
				String dateTime = DateTimeNormalizer.convertDateToString(
						thisDateTime, timeBase, false, false);
				long deparLong = timeArr[0].getTime().getTime();
				long arriLong = 0;
				if (timeArr.length >= 2) {
					arriLong = timeArr[1].getTime().getTime();
				} else if (timeType == TIME_END) {
					return FAIL_TIME;
				}
				// When the departure day falls before the message day and the text named a month
				// but no year, both times move forward one year; for example, a message sent in
				// December that names a January day without a year gets the next year. The chosen
				// millis are then read again as GMT+08:00 wall-clock time.
				if (isNull(dateTime)
						|| timeBase == null
						|| (timeBase != null && dateCompare(timeArr[0]
								.getTime(), timeBase))) {
					if (dateTime != null && !dateTime.contains("年") && dateTime.contains("月")) {
						Calendar cl = Calendar.getInstance();
						cl.setTimeInMillis(deparLong);
						cl.add(Calendar.YEAR, 1);
						Calendar cl2 = Calendar.getInstance();
						cl2.setTimeInMillis(arriLong);
						cl2.add(Calendar.YEAR, 1);
						l = timeType == TIME_START ? parseTimeZoneDate(
								mTimeZone, cl.getTime().getTime())
								: parseTimeZoneDate(mTimeZone, cl2.getTime()
										.getTime());
					} else {
						l = timeType == TIME_START ? parseTimeZoneDate(
								mTimeZone, deparLong) : parseTimeZoneDate(
								mTimeZone, arriLong);
					}
				} else {
					l = timeType == TIME_START ? parseTimeZoneDate(mTimeZone,
							deparLong) : parseTimeZoneDate(mTimeZone, arriLong);
				}
			}
		} catch (Throwable e) {
		}
		return l;
	}

	/**
	 * 将文字数字星期替换
	 */
	public static String replaceWeek(String str) {
		// Removes the listed morning markers and the week and weekday phrases, so the day text
		// reaches the normaliser without them.
		Pattern pattern = Pattern.compile("(上午)|(am)|(AM)"
				+ "|(?:这|下|本|上)周(?:一|二|三|四|五|六|日)"
				+ "|周(?:一|二|三|四|五|六|日)"
				+ "|(?:这|下|本|上)周");
		str = pattern.matcher(str).replaceAll("");
		return str;
	}

	/**
	 * Joins day and time text. When either is blank the other is returned alone; a day text of 18
	 * or more characters is joined with CRLF and the time's colon is left as is; otherwise a space
	 * joins them and a full-width colon becomes ":", so day text D with time "10：30" gives "D
	 * 10:30".
	 */
	public static String getTime(String day, String time) {
		String s = "";
		try {
			String s1 = replaceWeek(day);
			StringBuffer sb = new StringBuffer();
			if (isNull(s1) || isNull(time)) {
				if (!isNull(s1)) {
					sb.append(s1);
				}
				if (!isNull(time)) {
					// 全角转半角
					sb.append(time.replace("：", ":"));
				}
			} else if (s1.length() >= 18) {
				sb.append(s1);
				sb.append("\r\n");
				sb.append(time);
			} else {
				sb.append(s1);
				sb.append(" ");
				// 全角转半角
				sb.append(time.replace("：", ":"));
			}
			s = sb.toString();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 机票content_arr
	 */
	public static JSONArray buildPlaneContentArr(String planeNo, long fromTime,
			long toTime, String fromAirport, String toAirport, String titleNo,
			String titleName, Map<String, Object> baseResult) {

		// Items are added in order: time zone, flight number, departure time, arrival time,
		// departure airport, arrival airport, then the test items. Flight number, departure time
		// and departure airport are required, and null is returned when any is missing. A throw
		// inside the try, such as from a null baseResult, returns the array as built so far.
		JSONArray jsonArray = new JSONArray();
		try {
			if (TextUtils.isEmpty(planeNo) || fromTime == FAIL_TIME
					|| TextUtils.isEmpty(fromAirport)) {
				addParseFailReason("planeNo or fromTime or fromAirport is missing");
				return null;
			}
			addTimezone2ContentArr(jsonArray, TIME_ZONE, "时区", baseResult,
					TIME_ZONE);
			// 航班号 flightnum_arr
			addJson(jsonArray, getJson("flightnum_arr", "航班号",
					getJSONArray(planeNo)));

			if (fromTime != FAIL_TIME) {
				addJson(jsonArray, getJson("from_time_arr", "起飞时间",
						getJSONArray(fromTime)));
			}
			// The arrival time is left out for the one title name checked here, as well as when it
			// is FAIL_TIME.
			if (!"航班调整".equals(titleName) && toTime != FAIL_TIME) {
				addJson(jsonArray, getJson("to_time_arr", "到达时间",
						getJSONArray(toTime)));
			}
			// 出发机场 from_airport_arr
			if (!TextUtils.isEmpty(fromAirport) && fromAirport.startsWith("的")) {
				fromAirport = fromAirport.replaceAll("的", "");
			}
			addJson(jsonArray, getJson("from_airport_arr", "起飞机场",
					getJSONArray(fromAirport)));
			// 到达机场 to_airport_arr
			addJson(jsonArray, getJson("to_airport_arr", "到达机场",
					getJSONArray(toAirport)));
			// 日志的字段
			if (isTest) {
				if (fromTime != FAIL_TIME) {
					addJson(jsonArray, getJson("from_time_arrTest", "起飞时间",
							getJSONArray(getTimeString(TIME_FORMAT, fromTime))));
				}
				if (toTime != FAIL_TIME) {
					addJson(jsonArray, getJson("to_time_arrTest", "到达时间",
							getJSONArray(getTimeString(TIME_FORMAT, toTime))));
				}
			}
		} catch (Throwable e) {
		}

		return jsonArray;
	}

	public static JSONObject getJson(String itemKey, String itemName,
			final JSONArray itemValue) {
		// Gives null for a blank key or a null value, so addJson drops the item. itemName must not
		// be null, since only JSONException is caught here. Spaces are removed from key and name.
		JSONObject obj = null;
		if (isNull(itemKey) || itemValue == null) {
			return obj;
		}
		obj = new JSONObject();
		try {
			obj.put(ITEM_KEY, itemKey.replace(" ", ""));
			obj.put(ITEM_NAME, itemName.replace(" ", ""));
			obj.put(ITEM_VALUE, itemValue);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Markers for multi-valued text: SPLIT separates values and NULL stands for an empty one;
	 * isNull and getContentInfoSplit remove them.
	 */
	public static String SPLIT = "__ARR__";
	public static String NULL = "NULL";

	/**
	 * True for null, blank or any-case "null", and also when nothing is left after the markers are
	 * removed, as with "__ARR__NULL__ARR__"; removal of NULL is case-sensitive, so "NULLx" leaves
	 * "x" and gives false.
	 */
	public static boolean isNull(String str) {
		if (str == null || str.trim().length() == 0
				|| str.trim().equalsIgnoreCase("null"))
			return true;
		str = str.replaceAll(SPLIT + NULL, "");
		str = str.replaceAll(NULL, "");
		str = str.replaceAll(SPLIT, "");
		if (str == null || str.trim().length() == 0
				|| str.trim().equalsIgnoreCase("null"))
			return true;
		return false;
	}

	/*
	 * 固定字段
	 */
	private static String ITEM_NAME = "itemName";
	private static String ITEM_KEY = "itemKey";
	private static String ITEM_VALUE = "itemValue";

	/**
	 * 火车票contentArr规则
	 */
	public static JSONArray buildTrainContentArr(List<String> list, Map<String, Object> baseResult, Map<String, String> extend) {
		// Builds parallel arrays over the trains: departure_arr, destination_arr and from_time_arr
		// share the order of the input list, and trainnum_i uses the same index i. A malformed
		// JSON entry throws; the catch then returns the items added so far, without the three
		// aggregate arrays.
		JSONArray jsonArray = null;
		if (list == null || list.isEmpty()) {
			return jsonArray;
		}
		jsonArray = new JSONArray();
		try {
			/*
			 * 火车票保存格式。车次数：trainindex, 出发地：departure_arr, 目的地：destination_arr,
			 * 出发时间（时间戳）： from_time_arr,
			 */
			Date timeBase = null;
			long msgSendTime = getMsgTime(extend);
			if (msgSendTime != 0) {
				try {
					timeBase = new Date(msgSendTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				timeBase = new Date();
			}
			addTimezone2ContentArr(jsonArray, TIME_ZONE, "时区", baseResult,
					TIME_ZONE);
			// The train count is the list size even when some entries lack a train number, whose
			// trainnum_i item the String getJson then drops.
			addJson(jsonArray,
					getJson("trainindex", "车次数", String.valueOf(list.size())));
			JSONObject json = null;
			int size = list.size();
			JSONArray fromJsonArray = new JSONArray();
			JSONArray toJsonArray = new JSONArray();
			JSONArray fromTimeJsonArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				json = new JSONObject(list.get(i));
				/*
				 * 保存所有车票的车次号
				 */
				addJson(jsonArray, getJson("trainnum_" + i, "车次",
						json.optString("trainNum")));
				String startPlace = json.optString("startPlace");
				if (!TextUtils.isEmpty(startPlace)
						&& startPlace.startsWith("新车票为")) {
					startPlace = startPlace.replace("新车票为", "");
				}
				fromJsonArray.put(startPlace);
				toJsonArray.put(json.optString("endPlace"));
				/*
				 * 将列车出发的时间都放在一个集合中
				 */
				if (isTest) {
					// In test mode each departure entry is "millis:formatted time", for example
					// the millis followed by the text in TIME_FORMAT, instead of millis alone.
					fromTimeJsonArray.put(String.valueOf(convertDate(json.optString("date"), timeBase))
							+ ":"
							+ getTimeString(
									TIME_FORMAT,
									convertDate(json.optString("date"), timeBase)));
				} else {
					fromTimeJsonArray.put(String.valueOf(convertDate(json
							.optString("date"), timeBase)));
				}
			}
			/*
			 * 包含多个火车到同一目的地的信息
			 */
			addJson(jsonArray, getJson("departure_arr", "出发", fromJsonArray));
			addJson(jsonArray, getJson("destination_arr", "方向",
					toJsonArray));
			/*
			 * 包含多个火车到同一目的地的时间信息
			 */
			addJson(jsonArray, getJson("from_time_arr", "出发时间",
					fromTimeJsonArray));

		} catch (Throwable e) {
		}

		return jsonArray;
	}

	/**
	 * 火车票contentArr规则
	 */
	public static JSONArray buildTrainContentArr(String trainNo, long fromTime,
			long toTime, String titleNo, String titleName,
			Map<String, Object> baseResult) {

		// Single-train form used by the second train rule: time zone, trainnum_0, a train count of
		// "1", then the departure time and, in test mode, its formatted copy. Gives null when the
		// train number or departure time is missing.
		JSONArray jsonArray = new JSONArray();
		try {
			if (TextUtils.isEmpty(trainNo) || fromTime == FAIL_TIME) {
				addParseFailReason("trainNo or fromTime is missing");
				return null;
			}
			addTimezone2ContentArr(jsonArray, TIME_ZONE, "时区", baseResult,
					TIME_ZONE);
			// 车次 trainnum_0
			addJson(jsonArray, getJson("trainnum_" + 0, "车次", trainNo));
			addJson(jsonArray, getJson("trainindex", "车次数", "1"));

			if (fromTime != FAIL_TIME) {
				addJson(jsonArray, getJson("from_time_arr", "出发时间",
						getJSONArray(fromTime)));
			}
			if (isTest) {
				if (fromTime != FAIL_TIME) {
					addJson(jsonArray, getJson("from_time_arrTest", "出发时间",
							getJSONArray(getTimeString(TIME_FORMAT, fromTime))));
				}
			}
		} catch (Throwable e) {
		}
		return jsonArray;
	}

	public static JSONObject getJson(String itemKey, String itemName,
			String itemValue) {
		// Unlike the JSONArray overload, an empty String value also gives null, so an empty field
		// removes the whole item instead of writing "".
		JSONObject obj = null;
		if (TextUtils.isEmpty(itemKey) || TextUtils.isEmpty(itemValue)) {
			return obj;
		}
		obj = new JSONObject();
		try {
			obj.put(ITEM_KEY, itemKey.replace(" ", ""));
			obj.put(ITEM_NAME, itemName.replace(" ", ""));
			obj.put(ITEM_VALUE, itemValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Null items are ignored, so getJson results can be passed straight in.
	 */
	public static void addJson(JSONArray array, JSONObject jo) {
		if (array == null || jo == null) {
			return;
		}
		try {
			array.put(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects JSON with an items array of objects holding type, text and, for sections, startText
	 * and endText. Items with empty text or type, or an unknown type, are skipped; a section is
	 * kept whole only when both ends are present. An entry that is not an object throws, and the
	 * catch stops the loop with the lists as filled so far.
	 */
	public static void setRecognise(String strRst, List<String> planeNoList,
			List<String> trainNoList, List<JSONObject> timeSectionList,
			List<String> dateList, List<String> timeList) {
		if (TextUtils.isEmpty(strRst)) {
			return;
		}
		String type = null;
		String text = null;
		try {
			JSONObject jsonObject = new JSONObject(strRst);
			JSONArray jsonArray = jsonObject.optJSONArray(KEY_ITEMS);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject item = null;
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					item = jsonArray.optJSONObject(i);
					type = item.optString(KEY_TYPE);
					text = item.optString(KEY_TEXT);
					if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(type)) {
						if (FLIGHT_TYPE.equals(type)) {
							planeNoList.add(text);
						} else if (TRAIN_TYPE.equals(type)) {
							trainNoList.add(text);
						} else if (DATE_TYPE.equals(type)) {
							dateList.add(text);
						} else if (DATE_TIME_SECTION_TYPE.equals(type)) {
							String startText = item
									.optString(KEY_START_TEXT);
							String endText = item.optString(KEY_END_TEXT);
							if (!TextUtils.isEmpty(startText)
									&& !TextUtils.isEmpty(endText)) {
								timeSectionList.add(item);
							}
						} else if (TIME_TYPE.equals(type)) {
							timeList.add(text);
						}
					}
				}
			} else {
				ErrorLogManager.log("ParseRecogniseEngine items is null");
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * A non-empty sceneIds in public info replaces scannerSids; otherwise scannerSids is returned
	 * as passed, which may be "" or null.
	 */
	public static String getSceneIds(JSONObject jsonObject, String scannerSids) {
		try {
			if (jsonObject != null && jsonObject.has(KEY_SCENEIDS)) {
				String onlineSids = jsonObject.optString(KEY_SCENEIDS);
				if (!TextUtils.isEmpty(onlineSids)) {
					scannerSids = onlineSids;
				}
			}
		} catch (Throwable e) {
			scannerSids = "";
		}
		return scannerSids;
	}

	public static boolean isPlaneTitleNo(boolean planeFeatureOn,
			List<String> planeIdList, JSONObject jsonObject,
			String scannerSids, List<String> planeNoList, boolean needPredict,
			String predictSids) {
		// Checks in order: the feature switch, exactly one flight number, then the scene ids and,
		// when prediction is on, the predict ids against planeList by their first five characters.
		// Every false outcome adds a reason.
		boolean b = false;
		try {
			if (!planeFeatureOn) {
				addParseFailReason("planeFeatureOn is off");
				return b;
			}
			if (planeNoList == null || planeNoList.size() != 1) {
				addParseFailReason("planeNoList is null or more than one planeNoList="
						+ getListSize(planeNoList));
				return b;
			}
			if (isTitleInlist(planeIdList, getSceneIds(jsonObject, scannerSids))) {
				return true;
			}
			if (needPredict && isTitleInlist(planeIdList, predictSids)) {
				return true;
			}
		} catch (Throwable e) {
		}
		addParseFailReason("is not in PlaneTitleNo");
		return b;
	}

	public static boolean isTrainTitleNo(boolean trainFeatureOn,
			List<String> trainIdlist, JSONObject jsonObject,
			String scannerSids, List<String> trainNoList, boolean needPredict,
			String predictSids) {
		// Same gate as isPlaneTitleNo, applied to the train switch, train number list and
		// trainList.
		boolean b = false;
		try {
			if (!trainFeatureOn) {
				addParseFailReason("trainFeatureOn is off");
				return b;
			}
			if (trainNoList == null || trainNoList.size() != 1) {
				addParseFailReason("trainNoList is null or more than one trainNoList="
						+ getListSize(trainNoList));
				return b;
			}
			if (isTitleInlist(trainIdlist, getSceneIds(jsonObject, scannerSids))) {
				return true;
			}
			if (needPredict && isTitleInlist(trainIdlist, predictSids)) {
				return true;
			}
		} catch (Throwable e) {
		}
		addParseFailReason("is not in TrainTitleNo");
		return b;
	}

	/**
	 * Splits on commas into a fixed-size list backed by the array, so sorting works but add and
	 * remove throw; trailing empty tokens are dropped, and empty input gives null rather than an
	 * empty list.
	 */
	public static List<String> parseList(String listStr) {
		List<String> list = null;
		try {
			if (!TextUtils.isEmpty(listStr)) {
				String arr[] = listStr.split(",");
				list = Arrays.asList(arr);
			}
		} catch (Throwable e) {
		}
		return list;
	}

	/**
	 * true标识在集合中
	 * 
	 * @param trainOrPlanelist
	 * @param onlineSceneIds
	 * @return
	 */
	public static boolean isTitleInlist(List<String> trainOrPlanelist,
			String onlineSceneIds) {
		// Matches on the first five characters of each comma-separated id: "1234567,abc" gives
		// true when the list holds "12345", and ids shorter than five characters are skipped. A
		// null list throws inside the loop and the catch gives false.
		boolean b = false;
		try {
			if (!TextUtils.isEmpty(onlineSceneIds)) {
				String arr[] = onlineSceneIds.split(",");
				List<String> list = Arrays.asList(arr);
				if (list != null && !list.isEmpty()) {
					String item = null;
					int size = list.size();
					for (int i = 0; i < size; i++) {
						item = list.get(i);
						if (!TextUtils.isEmpty(item) && item.length() >= 5) {
							if (trainOrPlanelist.contains(item.substring(0, 5))) {
								return true;
							}
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		return b;
	}

	/*
	 * in: TIME of key MSG_SEND_TIME
	 */
	public static long getMsgTime(Map<String, String> extend) {
		// Reads MSG_SEND_TIME as epoch millis; a missing or unparseable value gives 0, which
		// callers take as "use the current time".
		try {
			if (extend != null && extend.containsKey(MSG_SEND_TIME)) {
				String time = extend.get(MSG_SEND_TIME);
				return Long.parseLong(time);
			}
		} catch (Throwable e) {
		}
		return 0;
	}

	public static String getCorp(String content) {
		// Joins the corp names found in the content with ";", so ["A","B"] gives "A;B"; if that
		// call throws, DexUtil.getCorp is tried instead, and the timing is recorded either way.
		Benchmark.reset("getCorp");
		String corp = "";
		try {
			String[] corpArr = DexUtil.getCorpArr(content);
			if (corpArr == null || corpArr.length == 0) {
				return corp;
			}
			for (int i = 0; i < corpArr.length; i++) {
				if (!corp.equals("")) {
					corp = corp + ";";
				}
				corp = corp + corpArr[i];
			}
			ErrorLogManager.log("getCorpArrend:" + corp);
		} catch (Throwable e) {
			ErrorLogManager.errorLog("getCorpstart:" + corp, e);
			try {
				corp = DexUtil.getCorp(content);
			} catch (Throwable e1) {
			}
			ErrorLogManager.log("getCorpend:" + corp);
		} finally {
			Benchmark.tick("getCorp");
		}
		return corp;
	}

	private static TimeZone addTimezone2ContentArr(JSONArray contentArr,
			String key, String title, Map<String, Object> valueMap,
			String valueKey) {
		// A blank value writes the default "GMT+08:00" item; otherwise the cleaned text is
		// written, and the zone is looked up after UTC or utc is renamed GMT. An unknown zone ID
		// makes TimeZone.getTimeZone give GMT. A non-String value fails the cast.
		TimeZone tZone;
		if (isNull((String) valueMap.get(valueKey))) {
			addJson(contentArr, getJson(key, title, "GMT+08:00"));
			tZone = TimeZone.getTimeZone("GMT+08:00");
		} else {
			addJson(contentArr, getJson(key, title,
					getContentInfoSplit((String) valueMap.get(valueKey))));
			String timeZoneStr = (String) valueMap.get(valueKey);
			if (timeZoneStr.contains("UTC")) {
				timeZoneStr = timeZoneStr.replaceAll("UTC", "GMT");
			} else if (timeZoneStr.contains("utc")) {
				timeZoneStr = timeZoneStr.replaceAll("utc", "GMT");
			}
			tZone = TimeZone.getTimeZone(timeZoneStr);
		}
		return tZone;
	}

	public static String getContentInfoSplit(String textStr) {

		// Removes empty-value markers, turns each SPLIT into CRLF and trims, so "A__ARR__B" gives
		// "A\r\nB"; blank input gives null.
		return textStr == null || textStr.trim().length() == 0 ? null
				: textStr.replace("__ARR__NULL", "").replace("NULL", "")
						.replace(SPLIT, "\r\n").trim();
	}

	/**
	 * Rewrites the listed colloquial day, time, week and month phrases into the forms passed to
	 * the normaliser. When either of the two-character phrases checked in the second test appears,
	 * every occurrence of that shared character in the string is replaced, not only the one in the
	 * phrase.
	 */
	private static String decorateDateText(String strDate) {
		if (strDate.contains("前一天")) {
			strDate = strDate.replaceAll("前一天", "昨天");
		}
		if (strDate.contains("后日") || strDate.contains("前日")) {
			strDate = strDate.replaceAll("日", "天");
		}
		if (strDate.contains("前两天") || strDate.contains("前二天")) {
			strDate = strDate.replaceAll("前两天", "前天").replaceAll("前二天",
					"前天");
		}
		if (strDate.contains("中午")) {
			strDate = strDate.replaceAll("中午", "上午");
		}
		if (strDate.contains("礼拜天") || strDate.contains("礼拜日")) {
			strDate = strDate.replaceAll("礼拜", "星期");
		}
		if (strDate.contains("次月")) {
			strDate = strDate.replaceAll("次月", "下个月");
		}
		if (strDate.contains("明年")) {
			strDate = strDate.replaceAll("明年", "下年");
		}
		return strDate;
	}

	/**
	 * Starts from the current time and keeps it when parsing fails or gives null. Text with any of
	 * the listed month or day markers goes to the normaliser with its last flag false; then, if
	 * the text names month 10, 11 or 12 and the result's month is lower, for example named 12 and
	 * result 1, the year is moved forward by one. Other text uses the last flag true.
	 */
	private static long convertDate(String strDate, Date dateTime) {
		long time = System.currentTimeMillis();
		try {
			strDate = decorateDateText(strDate);
			Date date;
			if (strDate.contains("正月") || strDate.contains("腊月")
					|| strDate.contains("初") || strDate.contains("廿")
					|| strDate.contains("卅")) {
				date = DateTimeNormalizer.convertDate(strDate, dateTime, true,
						false, false);
				int oriMonth = -1;
				if (strDate.contains("寒月") || strDate.contains("十月")
						|| strDate.contains("10月")) {
					oriMonth = 10;
				} else if (strDate.contains("冬月") || strDate.contains("十一月")
						|| strDate.contains("11月")) {
					oriMonth = 11;
				} else if (strDate.contains("腊月") || strDate.contains("十二月")
						|| strDate.contains("12月")) {
					oriMonth = 12;
				}
				if (oriMonth != -1) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int month = calendar.get(Calendar.MONTH) + 1;
					if (month < oriMonth) {
						calendar.set(Calendar.YEAR,
								calendar.get(Calendar.YEAR) + 1);
						date = calendar.getTime();
					}
				}
			} else {
				date = DateTimeNormalizer.convertDate(strDate, dateTime, true,
						false, true);
			}
			if (date != null) {
				time = date.getTime();
			}
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Formats the millis in the default time zone with the given pattern, and gives "" if
	 * formatting throws.
	 */
	public static String getTimeString(final String format, final long time) {
		String date = "";
		try {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(format);
			Date d = new Date(time);
			date = dateTimeFormat.format(d);
		} catch (Throwable e) {
			LogManager.e("xiaoyuan", "getTimeString: ", e);
		}
		return date;
	}

}
