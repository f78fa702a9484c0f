/*
 * Looks up a class by name and calls one of its public static methods by reflection, caching each
 * Class under a caller-chosen short name. Every failure is logged and comes back as null, so
 * callers must treat null as "no answer".
 */
package com.xy.featureidentity;

import cn.com.xy.sms.sdk.Iservice.ErrorLogManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls a public static method of a class that is known only by name, such as the SDK's
 * DataManagement, so that this library does not link against it.
 */
public class ReflectionUtils {
	/**
	 * The cache is keyed by shortName, not by className. If two calls pass the same shortName with
	 * different classNames, the class loaded first is used for both.
	 */
	private static final Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

	/**
	 * Loads className once and keeps it under shortName, then calls its public static method
	 * methodName with args. Null when the class or method is missing or the call throws.
	 */
	public static Object invoke(String shortName, String className,
			String methodName, Class<?>[] paramTypes, Object[] args) {
		try {
			Class<?> clazz;
			// Locking the whole lookup-and-load step keeps two threads from loading and storing
			// the same class at once.
			synchronized (classMap) {
				clazz = classMap.get(shortName);
				if (clazz == null) {
					// When the class is missing, the ClassNotFoundException is caught below and
					// nothing is cached, so every later call tries to load it again.
					clazz = Class.forName(className);
					classMap.put(shortName, clazz);
				}
			}
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// exactly match paramTypes.
			Method method = clazz.getMethod(methodName, paramTypes);
			// With a null receiver, an instance method throws NullPointerException, which ends in
			// null here. A void method also returns null, the same value as a failure.
			return method.invoke(null, args);
		} catch (Throwable e) {
			ErrorLogManager.errorLog("ReflectionUtils invoke " + className + "."
					+ methodName, e);
		}
		return null;
	}
}
