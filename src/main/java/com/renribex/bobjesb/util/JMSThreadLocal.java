/*
 * Holds one Properties object per thread. It starts out null until set is called, which
 * DataTools.setErrorProp does lazily.
 */
package com.renribex.bobjesb.util;

import java.util.Properties;

/**
 * 线程级消息报文属性
 */
public class JMSThreadLocal {

	/**
	 * Each thread sees only the Properties it set itself.
	 */
	private static final ThreadLocal<Properties> local = new ThreadLocal<Properties>();

	public static Properties get() {
		return local.get();
	}

	public static void set(Properties prop) {
		local.set(prop);
	}
}
