/*
 * Writes the scene config and then runs one SMS through
 * ParseRecogniseEngine.parseMsgForCardUseRecognise. writeConfig has to run first, because the
 * engine reads its scenes from featureconf.obj in the DexUtil data folder and, with no file there,
 * answers "featureConfigMap is null". main then puts the allowed scene ids in baseResult and the
 * send time in extend. It prints the result flag, and then either the card JSON or the fail
 * reason.
 */
package com.xy.featureidentity.example;

import cn.com.xy.sms.sdk.dex.DexUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.xy.featureidentity.ParseRecogniseEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the SMS SDK's part: writes the feature config file where the engine reads it, then asks the
 * engine for a travel card. Usage: SdkExample "SMS text" [sender's number]
 */
public class SdkExample {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: SdkExample \"SMS text\" [sender's number]");
			// Exit code 2 marks a usage error, so no config file is written and no parse runs.
			System.exit(2);
		}
		writeConfig();
		Map<String, Object> baseResult = new HashMap<String, Object>();
		// The comma-separated scanner ids limit which scenes may become the card's title. An id
		// outside the config's plane list fails with "is not in PlaneTitleNo".
		baseResult.put(ParseRecogniseEngine.EX_KEY_PARAM_SCANNER_SIDS, "1000101,1000201");
		Map<String, String> extend = new HashMap<String, String>();
		// The send time is the base for dates without a year: a "5月1日" already past this time is
		// moved into the next year.
		extend.put(ParseRecogniseEngine.MSG_SEND_TIME, String.valueOf(System.currentTimeMillis()));
		// No Context is passed here. The sender's number is args[1], or "" when it is not given.
		Map<String, Object> result = ParseRecogniseEngine.parseMsgForCardUseRecognise(null,
				args.length > 1 ? args[1] : "", "", args[0], baseResult, extend);
		System.out.println("Result: " + result.get(ParseRecogniseEngine.KEY_RESULT));
		System.out.println("theReturn: " + result.get(ParseRecogniseEngine.KEY_THE_RETURN));
	}

	/** One flight scene (1000101) and one train scene (1000201). */
	private static void writeConfig() throws Exception {
		HashMap<String, HashMap<String, String>> conf = new HashMap<String, HashMap<String, String>>();
		// PLANELIST and TRAINLIST name the scene groups that count as plane and train scenes.
		conf.put(ParseRecogniseEngine.CONFIGMAP, map(ParseRecogniseEngine.PLANELIST, "10001",
				ParseRecogniseEngine.TRAINLIST, "10002"));
		// A scene matches when any comma-separated INCLUDE word is in the text and no EXCLUDE word
		// is, so a message containing 退订 gets neither card.
		conf.put("1000101", map(ParseRecogniseEngine.KEY_TYPE, "plane", ParseRecogniseEngine.KEY_TITLE_NAME, "航班行程",
				ParseRecogniseEngine.INCLUDE, "航班,机票,起飞", ParseRecogniseEngine.EXCLUDE, "退订"));
		conf.put("1000201", map(ParseRecogniseEngine.KEY_TYPE, "train", ParseRecogniseEngine.KEY_TITLE_NAME, "火车行程",
				ParseRecogniseEngine.INCLUDE, "车次,列车,火车,高铁,动车", ParseRecogniseEngine.EXCLUDE, "退订"));
		File dir = new File(DexUtil.getFilePath(ParseRecogniseEngine.FEATURE_CONF));
		dir.mkdirs();
		Kryo kryo = new Kryo();
		// Without reference tracking, Kryo writes no back-reference ids, so any Kryo that reads
		// this file needs the same setting.
		kryo.setReferences(false);
		Output output = new Output(new FileOutputStream(new File(dir, "featureconf.obj")));
		try {
			// writeClassAndObject also records the HashMap class, so the reader does not need to
			// know the type in advance.
			kryo.writeClassAndObject(output, conf);
		} finally {
			// Output buffers its writes, and closing it flushes them, so without the close the
			// file may be left empty or cut short.
			output.close();
		}
	}

	/**
	 * Takes alternating keys and values: map("a", "1", "b", "2") gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, String> map(String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
