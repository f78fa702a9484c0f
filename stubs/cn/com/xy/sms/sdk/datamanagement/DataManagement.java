/*
 * Stand-in for the SMS SDK (cn.com.xy.sms.sdk), which is the maker's and can't be had: the
 * senders' public info, kept as one JSON object in the SDK's data folder (pubinfo/pubinfo.json),
 * keyed by phone number or by signature: {"95583": {"sceneIds": "..."}, "国航": {...}}. Only the
 * member this library calls, through ReflectionUtils.
 */
package cn.com.xy.sms.sdk.datamanagement;

import cn.com.xy.sms.sdk.Iservice.ErrorLogManager;
import cn.com.xy.sms.sdk.dex.DexUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class DataManagement {
	/** The sender's public info, by phone number, else by corp; null when there is none. */
	public static JSONObject queryPublicInfo(String phoneNumber, String corp, String areaCode) {
		File file = new File(DexUtil.getFilePath("pubinfo") + "pubinfo.json");
		if (!file.isFile()) {
			return null;
		}
		try {
			JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONObject info = phoneNumber == null ? null : all.optJSONObject(phoneNumber);
			return info != null || corp == null ? info : all.optJSONObject(corp);
		} catch (Exception e) {
			ErrorLogManager.errorLog("DataManagement queryPublicInfo", e);
			return null;
		}
	}
}
