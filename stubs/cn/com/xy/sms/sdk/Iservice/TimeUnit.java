/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: one
 * normalised time expression, as DateTimeNormalizer.parse gives it.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Date;

public class TimeUnit {
	private final Date time;

	public TimeUnit(Date time) {
		this.time = time;
	}

	public Date getTime() {
		return time;
	}
}
