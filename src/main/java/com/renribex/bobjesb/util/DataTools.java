/*
 * Builds the platform's message pieces: string and byte fields whose length attribute comes from
 * the value, and the default reply that holds only a SYS_HEAD with one RET entry and RET_STATUS.
 * It also records a return code in the per-thread Properties kept by JMSThreadLocal.
 * EsbExceptionConfig reuses getRetData for the RET part of its replies.
 */
package com.renribex.bobjesb.util;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

import java.util.Properties;

/**
 * 报文数据工具
 */
public class DataTools {

	/** 线程属性中返回码的键 */
	private static final String RET_CODE = "RET_CODE";

	/**
	 * 字符串域，长度为值的长度；null按空串处理
	 */
	public static Field getStringField(String value) {
		// A null value becomes an empty field of length 0, so callers never have to check for null
		// first.
		if (value == null) {
			value = "";
		}
		// The length counts UTF-16 chars, not encoded bytes. For example, "汇款" gets length 2.
		Field field = new Field(new FieldAttr(FieldType.FIELD_STRING, value.length()));
		field.setValue(value);
		return field;
	}

	/**
	 * 字节域，长度为字节数
	 */
	public static Field getImageField(byte[] value) {
		// The value must not be null, because its length is read first. The length is the byte
		// count, e.g. 5 for five bytes.
		Field field = new Field(new FieldAttr(FieldType.FIELD_IMAGE, value.length));
		field.setValue(value);
		return field;
	}

	/**
	 * 默认返回报文：仅含SYS_HEAD，其中RET[RET_CODE, RET_MSG]与RET_STATUS
	 */
	public static CompositeData getRetData(String code, String msg, String status) {
		CompositeData ret = new CompositeData();
		ret.addField("RET_CODE", getStringField(code));
		ret.addField("RET_MSG", getStringField(msg));
		// RET is an array that always holds exactly this one struct, which is what
		// EsbRulesTest.assertRet expects.
		Array array = new Array();
		array.addStruct(ret);
		CompositeData sysHead = new CompositeData();
		sysHead.addArray("RET", array);
		sysHead.addField("RET_STATUS", getStringField(status));
		CompositeData retData = new CompositeData();
		retData.addStruct("SYS_HEAD", sysHead);
		return retData;
	}

	/**
	 * 将返回码放入线程属性
	 */
	public static void setErrorProp(String code) {
		// Each thread's Properties is created on first use and then kept for that thread.
		Properties prop = JMSThreadLocal.get();
		if (prop == null) {
			prop = new Properties();
			JMSThreadLocal.set(prop);
		}
		// A null code leaves any RET_CODE already stored for this thread unchanged.
		if (code != null) {
			prop.setProperty(RET_CODE, code);
		}
	}
}
