/*
 * Builds requests as CompositeData, packs them to bytes with XmlMessageConverter and sends them
 * through the dispatcher made by GatewayStandardDispatchLoader. It then unpacks the reply and
 * reads its RET_CODE. GatewayFtpTest reuses request, dispatch and retCode through static imports.
 * Tests cover the ECHO service round trip, object dispatch, error replies for unidentified and
 * unreadable requests, file upload mode, the length limit and a missing adapter setting.
 */
package com.renribex.bob.gateway.dispatch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldType;
import com.renribex.bob.gateway.dispatch.impl.GatewayStandardDispatchImpl;
import com.renribex.bob.gateway.dispatch.loader.GatewayStandardDispatchLoader;
import com.renribex.bob.gateway.exception.GatewayException;
import com.renribex.bob.gateway.service.impl.GatewayStandardServiceImpl;
import com.renribex.bobjesb.dispatch.IChannelSupport;
import com.renribex.bobjesb.util.DataTools;
import com.renribex.integrator.channel.platform.convert.impl.XmlMessageConverter;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Requests go through the dispatcher made by the loader from urn-conf.xml, as the start joins
 * them; bytes are in the converter's XML form.
 */
public class GatewayDispatchTest {

	/**
	 * One converter does both packing and unpacking, always with null as the second argument.
	 */
	static final XmlMessageConverter XML = new XmlMessageConverter();

	/**
	 * Made once when the class loads and shared by every test here and in GatewayFtpTest. The cast
	 * is needed to reach the doDispatch overloads.
	 */
	static final GatewayStandardDispatchImpl DISPATCHER =
			(GatewayStandardDispatchImpl) new GatewayStandardDispatchLoader().load();

	/** A request whose SYS_HEAD holds the given name/value pairs. */
	public static CompositeData request(String... sysHead) {
		CompositeData head = new CompositeData();
		// Arguments are name and value pairs, so an odd count throws on sysHead[i + 1]. Null
		// values become empty fields through getStringField.
		for (int i = 0; i < sysHead.length; i += 2) {
			head.addField(sysHead[i], DataTools.getStringField(sysHead[i + 1]));
		}
		CompositeData data = new CompositeData();
		data.addStruct("SYS_HEAD", head);
		return data;
	}

	/** Dispatches the packed request on the channel and unpacks the reply. */
	public static CompositeData dispatch(String channel, CompositeData request) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		// The byte request travels with a connector attribute map holding packagetype=xml.
		attributes.put("packagetype", "xml");
		return XML.unpack(DISPATCHER.doDispatch(channel, XML.pack(request, null), attributes), null);
	}

	public static String retCode(CompositeData reply) {
		// Reads RET_CODE from the first RET entry, so any reply checked this way must have a
		// SYS_HEAD with RET, including successful ones.
		return ((Array) reply.getStruct("SYS_HEAD").getObject("RET")).getStruct(0).getField("RET_CODE").strValue();
	}

	@Test
	void loaderMakesTheConfiguredDispatcher() {
		assertTrue(new GatewayStandardDispatchLoader().load() instanceof GatewayStandardDispatchImpl);
	}

	@Test
	void byteRequestWithDetailsComesBackPacked() {
		// details holds two structs and is sent as an XML-packed image field alongside a plain
		// string BODY.
		Array items = new Array();
		for (String no : new String[] {"1", "2"}) {
			CompositeData item = new CompositeData();
			item.addField("NO", DataTools.getStringField(no));
			items.addStruct(item);
		}
		CompositeData details = new CompositeData();
		details.addArray("details", items);
		CompositeData request = request("SERVICE_CODE", "ECHO");
		request.addField("BODY", DataTools.getStringField("汇款"));
		request.addField("details", DataTools.getImageField(XML.pack(details, null)));

		CompositeData reply = dispatch("ESB", request);

		assertEquals("ECHO", reply.getStruct("SYS_HEAD").getField("SERVICE_CODE").strValue());
		assertEquals("汇款", reply.getField("BODY").strValue());
		Field packed = reply.getField("details");
		// The reply must keep details as bytes, not as unpacked structure, and unpacking them must
		// give back both items in order.
		assertEquals(FieldType.FIELD_IMAGE, packed.getFieldType());
		Array back = (Array) XML.unpack((byte[]) packed.getValue(), null).getObject("details");
		assertEquals(2, back.size());
		assertEquals("2", back.getStruct(1).getField("NO").strValue());
	}

	@Test
	void messageObjectDispatch() {
		CompositeData request = request("SERVICE_CODE", "ECHO");
		request.addField("BODY", DataTools.getStringField("查询"));
		// Object dispatch: no packing on the way in or out.
		CompositeData reply = ((IChannelSupport) DISPATCHER).dispatch("ESB", request);
		assertEquals("查询", reply.getField("BODY").strValue());
		assertEquals("ECHO", reply.getStruct("SYS_HEAD").getField("SERVICE_CODE").strValue());

		// the overload without connector attributes
		reply = XML.unpack(DISPATCHER.doDispatch("ESB", XML.pack(request, null)), null);
		assertEquals("查询", reply.getField("BODY").strValue());
	}

	@Test
	void unidentifiedRequestGetsTheChannelsErrorReply() {
		// A request without SERVICE_CODE cannot be identified, and on both channels the test
		// expects G806. The MBSD reply has TRAN_DATE and an APP_HEAD, while the ESB reply has
		// RET_STATUS F and only the copied head.
		CompositeData branch = dispatch("MBSD", request("SEQ_NO", "1"));
		assertEquals("G806", retCode(branch));
		assertTrue(branch.getStruct("SYS_HEAD").contains("TRAN_DATE"), "branch form fills TRAN_DATE");
		assertTrue(branch.contains("APP_HEAD"));

		CompositeData esb = dispatch("ESB", request("SEQ_NO", "1"));
		assertEquals("G806", retCode(esb));
		assertEquals("F", esb.getStruct("SYS_HEAD").getField("RET_STATUS").strValue());
		assertFalse(esb.getStruct("SYS_HEAD").contains("TRAN_DATE"), "ESB form copies the head only");
	}

	@Test
	void unreadableRequestStillGetsAReply() {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("packagetype", "xml");
		// Bytes that are not XML must still produce a packed XML reply, which carries G311.
		byte[] reply = DISPATCHER.doDispatch("ESB", "not xml".getBytes(StandardCharsets.UTF_8), attributes);
		assertEquals("G311", retCode(XML.unpack(reply, null)));
	}

	@Test
	void uploadModeMovesTheFileThroughTheFileAdapter() throws Exception {
		Files.createDirectories(Paths.get("gateway-local"));
		Files.write(Paths.get("gateway-local", "up.txt"), "凭证".getBytes(StandardCharsets.UTF_8));
		CompositeData reply = dispatch("ESB",
				request("SERVICE_CODE", "ECHO", "FILE_PATH", "up.txt", "FILE_MODE", "TCPUPLOAD"));
		assertArrayEquals("凭证".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get("gateway-remote", "up.txt")));
		assertFalse(reply.getStruct("SYS_HEAD").contains("FILE_MODE"));
	}

	@Test
	void standardServiceRulesAndConfigErrors() {
		CompositeData big = request("SERVICE_CODE", "ECHO");
		// A 70000-character BODY is expected to give G31A, not G319.
		big.addField("BODY", DataTools.getStringField(String.join("", Collections.nCopies(70000, "x"))));
		assertEquals("G31A", retCode(dispatch("ESB", big)), "over-long is told apart from a failed transport sign check (G319)");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session", "SessionManager");
		// The config names only a session and no adapter, so setConfig must throw GatewayException
		// with G602.
		Executable noAdapter = () -> new GatewayStandardServiceImpl()
				.setConfig(new ServiceConfig(GatewayStandardServiceImpl.class.getName(), params));
		assertEquals("G602", org.junit.jupiter.api.Assertions.assertThrows(GatewayException.class, noAdapter).getErrorCode());
	}
}
