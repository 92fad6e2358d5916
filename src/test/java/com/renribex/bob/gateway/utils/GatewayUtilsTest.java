/*
 * Checks GatewayUtils field builders: a double field parsed from text, with empty text giving 0.0,
 * and a string field trimmed only when asked, with null giving an empty string.
 */
package com.renribex.bob.gateway.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dc.eai.data.FieldType;

import org.junit.jupiter.api.Test;

class GatewayUtilsTest {

	@Test
	void doubleFieldParsesNumberAndTakesZeroForEmpty() {
		assertEquals(FieldType.FIELD_DOUBLE, GatewayUtils.getDoubleField("12.5").getFieldType());
		assertEquals(12.5, GatewayUtils.getDoubleField("12.5").getValue());
		// An empty string gives 0.0 rather than an exception.
		assertEquals(0.0, GatewayUtils.getDoubleField("").getValue());
	}

	@Test
	void stringFieldTrimsOnRequestAndTakesEmptyForNull() {
		assertEquals("ab", GatewayUtils.getStringField(" ab ", true).strValue());
		// With false the spaces are kept, and null still becomes an empty string.
		assertEquals(" ab ", GatewayUtils.getStringField(" ab ", false).strValue());
		assertEquals("", GatewayUtils.getStringField(null, true).strValue());
	}
}
