/*
 * Stand-in for the integration platform's field type (the host that loads the gateway is not
 * part of this project): the types the gateway reads and writes.
 */
package com.dc.eai.data;

public enum FieldType {
	FIELD_STRING, FIELD_DOUBLE, FIELD_IMAGE
}
