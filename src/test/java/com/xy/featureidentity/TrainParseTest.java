/*
 * Checks that TrainParse.trainParse turns a rail message into one JSON string per train, whatever
 * order the date, train number and stations appear in. Results are compared as exact strings, so
 * both the key order and the date text matter.
 */
package com.xy.featureidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TrainParseTest {
	/**
	 * The date includes 08:00 because the time directly follows the date in these messages.
	 */
	private static final String G101 = "{\"date\":\"5月1日08:00\",\"startPlace\":\"北京南\",\"endPlace\":\"上海虹桥\",\"trainNum\":\"G101\"}";

	@Test
	public void trainParseGivesOneJsonPerTrain() {
		// Here 08:00 comes after the seat, far from the date, so only "5月1日" is kept.
		assertEquals(Arrays.asList("{\"date\":\"5月1日\",\"startPlace\":\"北京南\",\"endPlace\":\"上海虹桥\",\"trainNum\":\"G101\"}"),
				TrainParse.trainParse("【铁路12306】您已购5月1日北京南-上海虹桥G101次列车，5车12F号，08:00开，请按时乘车。"));
	}

	@Test
	public void patternsRunInOrder() {
		// Date, number, stations.
		assertEquals(Arrays.asList(G101), TrainParse.trainParse("5月1日08:00开G101次北京南-上海虹桥，二等座5车12F号。"));
		// Number, stations, date.
		assertEquals(Arrays.asList(G101), TrainParse.trainParse("G101次北京南-上海虹桥，5月1日08:00开，请凭车票乘车。"));
		// Stations, number, date; and stations, date, number: 您已购 is trimmed from the start.
		assertEquals(Arrays.asList(G101),
				TrainParse.trainParse("订单已出票，您已购北京南-上海虹桥G101次，发车时间：5月1日08:00，请按时乘车。"));
		// Even with the date between the stations and the number, the result must be the same JSON
		// as G101.
		assertEquals(Arrays.asList(G101),
				TrainParse.trainParse("订单已出票，您已购北京南-上海虹桥5月1日08:00开G101次，请按时乘车。"));
		// No rail word: nothing is parsed.
		assertTrue(TrainParse.trainParse("G101次北京南-上海虹桥，5月1日08:00开。").isEmpty());
	}
}
