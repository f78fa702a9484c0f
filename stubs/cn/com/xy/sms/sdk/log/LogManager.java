/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: only the
 * member this library calls. Logs through java.util.logging at FINE, so it is quiet by default.
 */
package cn.com.xy.sms.sdk.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogManager {
	private static final Logger LOGGER = Logger.getLogger("cn.com.xy.sms.sdk");

	public static void e(String tag, String msg, Throwable e) {
		LOGGER.log(Level.FINE, tag + ": " + msg, e);
	}
}
