/*
 * Checks that AirportParse.districtParse takes one departure and arrival pair from flight
 * messages. The checks cover each anchor it uses, the fallback after a booking word, the trimming
 * of filler words and the empty result when no aviation word is present.
 */
package com.xy.featureidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AirportParseTest {

	/**
	 * Requires exactly one pair, in the order departure then arrival, and uses the message as the
	 * assertion text, so a failure shows which SMS broke.
	 */
	private static void assertPair(String from, String to, String message) {
		List<List<String>> pairs = AirportParse.districtParse(message);
		assertEquals(message, Arrays.asList(Arrays.asList(from, to)), pairs);
	}

	@Test
	public void districtParseGivesDepartureAndArrival() {
		assertPair("北京首都", "上海虹桥", "【国航】您预订的5月1日 CA1234 北京首都-上海虹桥 航班，08:30起飞，10:45到达。");
	}

	@Test
	public void strategiesRunFromFlightNumberToDatesToFallback() {
		// A date or time before each place: the date-start pattern, then the two date patterns.
		assertPair("北京首都", "上海虹桥", "您预订的航班5月1日 08:30北京首都-上海虹桥，请提前到机场值机。");
		// Here each place has its own date in front of it, not one date before both places.
		assertPair("北京", "乌鲁木齐", "您的航班5月1日北京-5月1日乌鲁木齐已出票。");
		assertPair("北京首都", "上海虹桥", "您的航班，北京首都 08:30起飞，上海虹桥 10:45到达。");
		// No anchor: the fallback after a booking word, its arrival cut at 航班.
		assertPair("北京", "上海", "您已预订的北京到上海航班，请按时值机。");
		// A flight-number pair whose departure trims to one character is dropped, so the dates run.
		assertPair("北京首都", "上海虹桥", "CA1234 预计京-上海 航班，5月1日 08:30起飞北京首都-上海虹桥，请值机。");
		// No aviation word: nothing is parsed.
		assertTrue(AirportParse.districtParse("今天天气很好，北京到上海。").isEmpty());
	}

	@Test
	public void filterWordsAreTrimmedFromBothPlaces() {
		// 计划 before the departure and 出发 after the arrival must not end up in the place names.
		assertPair("北京首都", "上海虹桥", "CA1234 计划北京首都-上海虹桥出发，航班准点。");
	}
}
