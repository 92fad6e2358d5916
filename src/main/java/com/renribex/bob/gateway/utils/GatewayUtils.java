/*
 * Builds Field objects from text: either a double field with a declared length of 20, or a string
 * field sized to the input.
 */
package com.renribex.bob.gateway.utils;

import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

public class GatewayUtils {

	public static Field getDoubleField(String fieldValue) {

		double value = 0.0;

		// Null or empty text yields 0.0; other non-numeric text makes parseDouble throw
		// NumberFormatException.
		if (fieldValue != null && !fieldValue.equals("")) {
			value = Double.parseDouble(fieldValue);
		}

		FieldAttr fa = new FieldAttr(FieldType.FIELD_DOUBLE, 20);
		Field field = new Field(fa);
		field.setValue(value);

		return field;

	}

	public static Field getStringField(String value, boolean isTrimFlag) {

		if(null!=value&&!value.equals("")){
			// The length comes from the untrimmed value, so with trimming on, " ab " declares
			// length 4 but stores "ab".
			FieldAttr fa = new FieldAttr(FieldType.FIELD_STRING, value.length());
			Field field = new Field(fa);

			if (isTrimFlag) {
				field.setValue(value.trim());
			} else {
				field.setValue(value);
			}
			
			 return field;
		}else{
			 FieldAttr fa = new FieldAttr(FieldType.FIELD_STRING, 0);
			 Field field = new Field(fa);
			 field.setValue("");
			 return field;
		 }
		

	}

}
