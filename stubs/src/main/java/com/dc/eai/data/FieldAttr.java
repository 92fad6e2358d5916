/*
 * Stand-in for the integration platform's field attributes: a field's type and declared length.
 */
package com.dc.eai.data;

public class FieldAttr {

	private final FieldType type;

	private final int length;

	public FieldAttr(FieldType type, int length) {
		this.type = type;
		this.length = length;
	}

	public FieldType getType() {
		return type;
	}
}
