/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: named
 * timers, only the members this library calls.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.concurrent.ConcurrentHashMap;

public class Benchmark {
	private static final ConcurrentHashMap<String, Long> STARTS = new ConcurrentHashMap<String, Long>();

	/** Starts the timer of that name. */
	public static void reset(String name) {
		STARTS.put(name, System.nanoTime());
	}

	/** Logs the time since the timer of that name started. */
	public static void tick(String name) {
		Long start = STARTS.get(name);
		if (start != null) {
			ErrorLogManager.log("Benchmark " + name + " "
					+ (System.nanoTime() - start) / 1000000 + " ms");
		}
	}
}
