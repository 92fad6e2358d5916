/*
 * Checks the ESB reply rules: the error number is joined from subsystem, module and code, an ESB
 * error reply copies only the request's heads and adds RET, and the default reply holds nothing
 * but SYS_HEAD. assertRet checks that RET has exactly one entry and that RET_STATUS is set.
 */
package com.renribex.bobjesb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.renribex.bob.gateway.exception.GatewayException;
import com.renribex.bobjesb.exception.EsbExceptionConfig;
import com.renribex.bobjesb.util.DataTools;

import org.junit.jupiter.api.Test;

class EsbRulesTest {

	@Test
	void esbErrorNoJoinsSubSystemModuleAndCode() {
		GatewayException e = new GatewayException("80", "G806", "识别结果为空", null);
		// The four-argument constructor leaves the subsystem unset, so it is set here before the
		// number is built.
		e.setSubSystem("G0");
		assertEquals("G080G806", e.getEsbErrorNo());
		assertEquals("识别结果为空", e.getMessage());
	}

	@Test
	void esbExceptionReplyKeepsRequestHeads() {
		CompositeData request = new CompositeData();
		CompositeData sysHead = new CompositeData();
		sysHead.addField("SERVICE_CODE", DataTools.getStringField("ECHO"));
		request.addStruct("SYS_HEAD", sysHead);
		CompositeData appHead = new CompositeData();
		appHead.addField("BRANCH_ID", DataTools.getStringField("0101"));
		request.addStruct("APP_HEAD", appHead);
		// BODY is there to show that body fields are not carried into the reply.
		request.addField("BODY", DataTools.getStringField("x"));

		CompositeData reply = EsbExceptionConfig.getEsbExceptionRetData("G806", "失败", "F", request);

		assertEquals("ECHO", reply.getStruct("SYS_HEAD").getField("SERVICE_CODE").strValue());
		assertEquals("0101", reply.getStruct("APP_HEAD").getField("BRANCH_ID").strValue());
		assertFalse(reply.contains("BODY"));
		assertRet(reply, "G806", "失败", "F");
		// Checks that the reply's SYS_HEAD is a separate copy, so adding RET did not touch the
		// request.
		assertFalse(sysHead.contains("RET"), "the request's own head stays as it was");
		assertNotSame(sysHead, reply.getStruct("SYS_HEAD"));
	}

	@Test
	void defaultReplyHoldsOnlySysHeadWithRet() {
		CompositeData reply = DataTools.getRetData("E999", "未定义异常", "F");
		// Size 1 means SYS_HEAD is the only top-level entry.
		assertEquals(1, reply.size());
		assertRet(reply, "E999", "未定义异常", "F");
	}

	static void assertRet(CompositeData reply, String code, String msg, String status) {
		Array ret = (Array) reply.getStruct("SYS_HEAD").getObject("RET");
		// RET must hold exactly one entry, and RET_STATUS sits next to RET in SYS_HEAD, not inside
		// it.
		assertEquals(1, ret.size());
		assertEquals(code, ret.getStruct(0).getField("RET_CODE").strValue());
		assertEquals(msg, ret.getStruct(0).getField("RET_MSG").strValue());
		assertEquals(status, reply.getStruct("SYS_HEAD").getField("RET_STATUS").strValue());
	}
}
