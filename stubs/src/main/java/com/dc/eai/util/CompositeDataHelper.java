/*
 * Stand-in for the integration platform's message helper: a deep copy of a message object.
 */
package com.dc.eai.util;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;

import java.util.Iterator;

public class CompositeDataHelper {

	/** Copies every entry of src into dest; fields, structs and arrays are copied, not shared. */
	public static void deepCopy(CompositeData src, CompositeData dest) {
		for (Iterator<String> it = src.iterator(); it.hasNext();) {
			String name = it.next();
			Object obj = src.getObject(name);
			if (obj instanceof Field) {
				dest.addField(name, copy((Field) obj));
			} else if (obj instanceof CompositeData) {
				CompositeData struct = new CompositeData();
				deepCopy((CompositeData) obj, struct);
				dest.addStruct(name, struct);
			} else if (obj instanceof Array) {
				Array array = new Array();
				for (int i = 0; i < ((Array) obj).size(); i++) {
					CompositeData struct = new CompositeData();
					deepCopy(((Array) obj).getStruct(i), struct);
					array.addStruct(struct);
				}
				dest.addArray(name, array);
			}
		}
	}

	private static Field copy(Field field) {
		Field copy = new Field(field.getFieldAttr());
		Object value = field.getValue();
		copy.setValue(value instanceof byte[] ? ((byte[]) value).clone() : value);
		return copy;
	}
}
