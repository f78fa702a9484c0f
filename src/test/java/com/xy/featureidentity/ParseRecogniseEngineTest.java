/*
 * Runs ParseRecogniseEngine.parseMsgForCardUseRecognise under Robolectric. Each test gets a fresh
 * temporary data folder, set through DexUtil.DATA_DIR_PROPERTY, and the scene config is serialised
 * there by writeConfig. setUp fixes the send time at 2027-06-10 09:00 GMT+8, which all expected
 * years depend on. The helpers card and failReason check the result flag and then return the card
 * JSON or the fail reason, while item and first read values out of contentArr.
 */
package com.xy.featureidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.dex.DexUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies the application that parse passes to the engine as its Context.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseRecogniseEngineTest {
	private static final String FLIGHT_SECTION = "【国航】您的航班CA1234 北京首都-上海虹桥 5月1日 08:30-10:45，请提前到机场值机。";
	private static final String FLIGHT_DATE = "【国航】您预订的5月1日 CA1234 北京首都-上海虹桥 航班，08:30起飞，10:45到达，请提前到机场值机。";
	private static final String TRAIN = "【铁路12306】您已购5月1日北京南-上海虹桥G101次列车，5车12F号，08:00开，请按时乘车。";
	private static final String TRAIN_ITEMS = "【12306】您好，G101次列车 5月1日 08:00-12:30 请按时乘车，车次信息以车站公告为准。";

	/**
	 * A new folder is created for each test and deleted afterwards, so config and pubinfo files
	 * never carry over. failResultListsItsReasons depends on starting with no config.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Map<String, Object> baseResult;
	private Map<String, String> extend;

	@Before
	public void setUp() {
		// This has to run before any DexUtil.getFilePath call, because that method reads the
		// property on every call. The property stays set across the JVM and is overwritten here
		// for each test.
		System.setProperty(DexUtil.DATA_DIR_PROPERTY, folder.getRoot().getPath());
		baseResult = new HashMap<String, Object>();
		baseResult.put(ParseRecogniseEngine.EX_KEY_PARAM_SCANNER_SIDS, "1000101,1000201");
		extend = new HashMap<String, String>();
		// FLIGHT_DATE's 5月1日 falls before this send date, so the date-and-times path rolls it into
		// 2028.
		sentAt(2027, 6, 10);
	}

	private void sentAt(int year, int month, int day) {
		extend.put(ParseRecogniseEngine.MSG_SEND_TIME, String.valueOf(gmt8(year, month, day, 9, 0)));
	}

	/**
	 * Expected times use gmt8 or local, matching the zone each engine path uses. Section times and
	 * train dates compare with local, and date-and-times with gmt8.
	 */
	private static long gmt8(int year, int month, int day, int hour, int minute) {
		return time(TimeZone.getTimeZone("GMT+08:00"), year, month, day, hour, minute);
	}

	private static long local(int year, int month, int day, int hour, int minute) {
		return time(TimeZone.getDefault(), year, month, day, hour, minute);
	}

	private static long time(TimeZone zone, int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance(zone);
		// Clearing first zeroes the seconds and milliseconds, so the value is exactly that minute.
		// Without it, the current clock's seconds would leak in.
		c.clear();
		// Calendar months count from zero, so sentAt(2027, 6, 10) sets June.
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	private static HashMap<String, String> scene(String type, String titleName, String include, String exclude) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(ParseRecogniseEngine.KEY_TYPE, type);
		map.put(ParseRecogniseEngine.KEY_TITLE_NAME, titleName);
		map.put(ParseRecogniseEngine.INCLUDE, include);
		map.put(ParseRecogniseEngine.EXCLUDE, exclude);
		return map;
	}

	private void writeConfig() throws Exception {
		HashMap<String, HashMap<String, String>> conf = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> configMap = new HashMap<String, String>();
		configMap.put(ParseRecogniseEngine.PLANELIST, "10001");
		configMap.put(ParseRecogniseEngine.TRAINLIST, "10002");
		conf.put(ParseRecogniseEngine.CONFIGMAP, configMap);
		conf.put("1000101", scene("plane", "航班行程", "航班,机票,起飞", "退订"));
		// 1000102 is not among the scanner ids, so it becomes the title only through public info.
		// Its empty exclude does not rule the text out.
		conf.put("1000102", scene("plane", "航班提醒", "航班", ""));
		conf.put("1000201", scene("train", "火车行程", "车次,列车,火车", "退订"));
		File dir = new File(DexUtil.getFilePath(ParseRecogniseEngine.FEATURE_CONF));
		dir.mkdirs();
		Kryo kryo = new Kryo();
		kryo.setReferences(false);
		Output output = new Output(new FileOutputStream(new File(dir, "featureconf.obj")));
		kryo.writeClassAndObject(output, conf);
		output.close();
	}

	private Map<String, Object> parse(String phoneNumber, String sms) {
		return ParseRecogniseEngine.parseMsgForCardUseRecognise(RuntimeEnvironment.getApplication(),
				phoneNumber, "", sms, baseResult, extend);
	}

	/** theReturn of a card, after checking that the result is one. */
	private JSONObject card(String sms) throws Exception {
		Map<String, Object> result = parse("", sms);
		// The return's toString is the assertion message, so a failed parse shows its fail reason.
		assertEquals(result.get(ParseRecogniseEngine.KEY_THE_RETURN).toString(), true,
				result.get(ParseRecogniseEngine.KEY_RESULT));
		return (JSONObject) result.get(ParseRecogniseEngine.KEY_THE_RETURN);
	}

	private String failReason(String sms) throws Exception {
		Map<String, Object> result = parse("", sms);
		assertEquals(false, result.get(ParseRecogniseEngine.KEY_RESULT));
		return ((JSONObject) result.get(ParseRecogniseEngine.KEY_THE_RETURN))
				.getString(ParseRecogniseEngine.KEY_PARSE_FAIL_REASON);
	}

	/** The itemValue of the contentArr item with that key, or null. */
	private static Object item(JSONObject theReturn, String key) throws Exception {
		// contentArr holds objects of the form {itemKey, itemValue}, and the first one with a
		// matching key wins.
		JSONArray arr = theReturn.getJSONArray(ParseRecogniseEngine.KEY_CONTENTARR);
		for (int i = 0; i < arr.length(); i++) {
			if (key.equals(arr.getJSONObject(i).getString("itemKey"))) {
				return arr.getJSONObject(i).get("itemValue");
			}
		}
		return null;
	}

	private static Object first(JSONObject theReturn, String key) throws Exception {
		// Throws NullPointerException when the key is missing, and ClassCastException when its
		// value is not an array.
		return ((JSONArray) item(theReturn, key)).get(0);
	}

	@Test
	public void flightCardFromDateTimeSection() throws Exception {
		writeConfig();
		// The section "5月1日 08:30-10:45" keeps 2027 here even though May 1 is before the send
		// date. This differs from the date-and-times path below.
		JSONObject card = card(FLIGHT_SECTION);
		assertEquals("1000101", card.getString(ParseRecogniseEngine.KEY_TITLE_NO));
		assertEquals("航班行程", card.getString(ParseRecogniseEngine.KEY_TITLE_NAME));
		assertTrue(card.getBoolean(ParseRecogniseEngine.KEY_FROM));
		assertEquals("GMT+08:00", item(card, "timezone"));
		assertEquals("CA1234", first(card, "flightnum_arr"));
		assertEquals("北京首都", first(card, "from_airport_arr"));
		assertEquals("上海虹桥", first(card, "to_airport_arr"));
		assertEquals(local(2027, 5, 1, 8, 30), first(card, "from_time_arr"));
		assertEquals(local(2027, 5, 1, 10, 45), first(card, "to_time_arr"));
		// The readable "Test" twins of the time arrays appear only in debug mode.
		assertNull(item(card, "from_time_arrTest"));
	}

	@Test
	public void flightCardFromDateAndTimesRollsAPastDayIntoNextYear() throws Exception {
		writeConfig();
		JSONObject card = card(FLIGHT_DATE);
		assertEquals("CA1234", first(card, "flightnum_arr"));
		assertEquals("北京首都", first(card, "from_airport_arr"));
		// Sent 2027-06-10, May 1 has already passed, so both times land in 2028.
		assertEquals(gmt8(2028, 5, 1, 8, 30), first(card, "from_time_arr"));
		assertEquals(gmt8(2028, 5, 1, 10, 45), first(card, "to_time_arr"));

		// Sent 2027-04-20, May 1 is still ahead, so it stays in 2027.
		sentAt(2027, 4, 20);
		card = card(FLIGHT_DATE);
		assertEquals(gmt8(2027, 5, 1, 8, 30), first(card, "from_time_arr"));

		// Two dates but one time: no arrival time, rather than one near 1970.
		card = card(FLIGHT_DATE.replace("10:45到达", "5月2日到达"));
		assertEquals(gmt8(2027, 5, 1, 8, 30), first(card, "from_time_arr"));
		// With 10:45 replaced by a date, only one time is left for the departure.
		assertNull(item(card, "to_time_arr"));
	}

	@Test
	public void sectionTextNamingDecemberWithALunarDayStaysInItsYear() {
		sentAt(2026, 11, 20);
		Calendar c = Calendar.getInstance();
		// parseTime is called directly. Sent on 2026-11-20, a December date still lies ahead, so
		// the year must not move to 2027.
		c.setTimeInMillis(ParseRecogniseEngine.parseTime("12月初五 08:00", baseResult, extend));
		assertEquals(2026, c.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
	}

	@Test
	public void trainCardFromTrainParse() throws Exception {
		writeConfig();
		JSONObject card = card(TRAIN);
		assertEquals("1000201", card.getString(ParseRecogniseEngine.KEY_TITLE_NO));
		assertEquals("1", item(card, "trainindex"));
		assertEquals("G101", item(card, "trainnum_0"));
		assertEquals("北京南", first(card, "departure_arr"));
		assertEquals("上海虹桥", first(card, "destination_arr"));
		// from_time_arr is a string of milliseconds at local midnight. The train path keeps only
		// the date, so the 08:00 departure is not part of it.
		assertEquals(String.valueOf(local(2027, 5, 1, 0, 0)), first(card, "from_time_arr"));
	}

	@Test
	public void trainCardFromRecognisedTrainNumberWhenTrainParseFindsNothing() throws Exception {
		writeConfig();
		// TRAIN_ITEMS has no stations for TrainParse to pair, so the card must come from the
		// recognised G101 and the section's 08:00.
		assertTrue(TrainParse.trainParse(TRAIN_ITEMS).isEmpty());
		JSONObject card = card(TRAIN_ITEMS);
		assertEquals("火车行程", card.getString(ParseRecogniseEngine.KEY_TITLE_NAME));
		assertEquals("G101", item(card, "trainnum_0"));
		assertEquals("1", item(card, "trainindex"));
		assertEquals(local(2027, 5, 1, 8, 0), first(card, "from_time_arr"));
		// With no stations parsed, no departure item is written.
		assertNull(item(card, "departure_arr"));
	}

	@Test
	public void titleFromPredictedIds() throws Exception {
		writeConfig();
		baseResult.remove(ParseRecogniseEngine.EX_KEY_PARAM_SCANNER_SIDS);
		// A predicted group id 10001 leads to the scene 1000101, taken from the config.
		baseResult.put(ParseRecogniseEngine.EX_KEY_PARAM_PREDICT_SIDS, "10001");
		assertEquals("1000101", card(FLIGHT_SECTION).getString(ParseRecogniseEngine.KEY_TITLE_NO));

		// Switching feature prediction off leaves no usable scene id, so the same SMS fails.
		extend.put(ParseRecogniseEngine.EX_NEED_FEATURE_PREDICT, "false");
		assertTrue(failReason(FLIGHT_SECTION).contains("is not in PlaneTitleNo"));
	}

	@Test
	public void titleFromPublicInfoOverScannerIds() throws Exception {
		writeConfig();
		// A sceneIds value in SER_PUB_INFO wins over the scanner ids.
		baseResult.put(ParseRecogniseEngine.SER_PUB_INFO, new JSONObject().put("sceneIds", "1000102"));
		assertEquals("1000102", card(FLIGHT_SECTION).getString(ParseRecogniseEngine.KEY_TITLE_NO));

		// Without it in baseResult, the SDK's DataManagement is asked through ReflectionUtils.
		baseResult.remove(ParseRecogniseEngine.SER_PUB_INFO);
		// The public info is written as pubinfo/pubinfo.json in the data folder, keyed by sender
		// number. Only the parse with number 95583 can find it.
		File dir = new File(DexUtil.getFilePath("pubinfo"));
		dir.mkdirs();
		Files.write(new File(dir, "pubinfo.json").toPath(),
				"{\"95583\":{\"sceneIds\":\"1000102\"}}".getBytes(StandardCharsets.UTF_8));
		Map<String, Object> result = parse("95583", FLIGHT_SECTION);
		assertEquals("1000102", ((JSONObject) result.get(ParseRecogniseEngine.KEY_THE_RETURN))
				.getString(ParseRecogniseEngine.KEY_TITLE_NO));
		// A parse with an empty number finds no public info and falls back to the scanner ids.
		assertEquals("1000101", card(FLIGHT_SECTION).getString(ParseRecogniseEngine.KEY_TITLE_NO));
	}

	@Test
	public void failResultListsItsReasons() throws Exception {
		// No config file has been written yet in this test's fresh folder.
		assertTrue(failReason(FLIGHT_SECTION).contains("featureConfigMap is null"));

		writeConfig();
		// Switches are read as strings from extend, and "false" turns the plane path off.
		extend.put(ParseRecogniseEngine.EX_KEY_PARAM_PLANE_FEATURE_ON, "false");
		assertTrue(failReason(FLIGHT_SECTION).contains("planeFeatureOn is off"));
	}

	@Test
	public void debugModeAddsReadableTimesAndBaseResultSetsTimezone() throws Exception {
		writeConfig();
		// The debug flag is read from extend under this literal key. TIME_ZONE in baseResult
		// replaces the default GMT+08:00 timezone item.
		extend.put("CONF_RECOGNISE_DEBUGABLE", "true");
		baseResult.put(ParseRecogniseEngine.TIME_ZONE, "UTC+09:00");
		JSONObject card = card(FLIGHT_SECTION);
		assertEquals("UTC+09:00", item(card, "timezone"));
		assertEquals("2027-05-01 08:30:00", first(card, "from_time_arrTest"));
		assertEquals("2027-05-01 10:45:00", first(card, "to_time_arrTest"));
	}

	@Test
	public void gatesNeedOneFlightNumberAListedSceneAndItsWords() throws Exception {
		writeConfig();
		// A second flight number, MU5101, gives planeNoList=2. Exactly one flight number is
		// needed.
		String twoFlights = FLIGHT_SECTION.replace("，请", "，转MU5101，请");
		assertTrue(failReason(twoFlights).contains("planeNoList is null or more than one planeNoList=2"));
		// Inserting 退订 hits the exclude word that the plane and train scenes share, so no title is
		// found.
		assertTrue(failReason(FLIGHT_SECTION.replace("航班", "航班退订")).contains("cannot find titleNo or titleName"));

		// 2000101 is not in the plane list 10001, so no plane scene may be chosen.
		baseResult.put(ParseRecogniseEngine.EX_KEY_PARAM_SCANNER_SIDS, "2000101");
		assertTrue(failReason(FLIGHT_SECTION).contains("is not in PlaneTitleNo"));
	}

	@Test
	public void includeAndExcludeMatching() {
		// The result is true when any include entry is in the text and no exclude entry is. An
		// empty include string gives false, and a null exclude is allowed.
		assertTrue(ParseRecogniseEngine.isMatch("航班已出票", "机票,出票", "退订"));
		assertFalse(ParseRecogniseEngine.isMatch("航班已出票", "机票", ""));
		assertFalse(ParseRecogniseEngine.isMatch("航班已退订", "航班", "改签,退订"));
		assertFalse(ParseRecogniseEngine.isMatch("航班", "", ""));
		// An empty entry is found in every text.
		assertTrue(ParseRecogniseEngine.isMatch("火车", "机票,,航班", null));
	}

	@Test
	public void arrayAndNullMarkers() {
		// isNull checks the whole trimmed value, not a part of it, which is why "ANULLB" is false.
		assertTrue(ParseRecogniseEngine.isNull("__ARR__NULL__ARR__"));
		assertTrue(ParseRecogniseEngine.isNull(" null "));
		assertFalse(ParseRecogniseEngine.isNull("ANULLB"));
		// Each marker becomes CRLF, and a blank value gives null.
		assertEquals("A\r\nB", ParseRecogniseEngine.getContentInfoSplit("A__ARR__NULL__ARR__B"));
		assertNull(ParseRecogniseEngine.getContentInfoSplit("  "));
	}
}
