/*
 * Stand-in for the integration platform's message field: a typed value (string, double or image
 * bytes).
 */
package com.dc.eai.data;

import java.nio.charset.StandardCharsets;

public class Field {

	private final FieldAttr attr;

	private Object value;

	public Field(FieldAttr attr) {
		this.attr = attr;
	}

	public FieldAttr getFieldAttr() {
		return attr;
	}

	public FieldType getFieldType() {
		return attr.getType();
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/** The value as text: image bytes are read as UTF-8, a null value gives null. */
	public String strValue() {
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value == null ? null : String.valueOf(value);
	}

	public String toString() {
		if (value instanceof byte[]) {
			return "<" + ((byte[]) value).length + " bytes>";
		}
		return strValue();
	}
}
