/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: only the
 * members this library calls. Logs through java.util.logging at FINE, so it is quiet by default.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorLogManager {
	private static final Logger LOGGER = Logger.getLogger("cn.com.xy.sms.sdk");

	public static void log(String msg) {
		LOGGER.fine(msg);
	}

	public static void errorLog(String msg, Throwable e) {
		LOGGER.log(Level.FINE, msg, e);
	}
}
