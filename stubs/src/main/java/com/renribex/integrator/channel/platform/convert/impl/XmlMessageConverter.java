/*
 * Stand-in for the integration platform's message converter. Every transaction uses one plain
 * XML form:
 *   <message>
 *     <field name="BODY" type="string">text</field>      (type string, double or image)
 *     <struct name="SYS_HEAD"> ... </struct>
 *     <array name="RET"><struct> ... </struct></array>
 *   </message>
 * An image field holds its bytes as Base64.
 */
package com.renribex.integrator.channel.platform.convert.impl;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.renribex.integrator.channel.platform.convert.MessageConverter;
import com.renribex.integrator.channel.platform.identify.Identify;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlMessageConverter implements MessageConverter {

	public byte[] pack(CompositeData data, Identify identify) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<message>\n");
		write(xml, data, "\t");
		return xml.append("</message>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	public byte[] errpack(CompositeData data, Identify identify) {
		return pack(data, identify);
	}

	public CompositeData unpack(byte[] data, Identify identify) {
		try {
			return read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data)).getDocumentElement());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("not a message in the XML form", e);
		}
	}

	private static void write(StringBuilder xml, CompositeData data, String indent) {
		for (Iterator<String> it = data.iterator(); it.hasNext();) {
			String name = it.next();
			Object obj = data.getObject(name);
			xml.append(indent);
			if (obj instanceof Field) {
				Field field = (Field) obj;
				String value = field.getFieldType() == FieldType.FIELD_IMAGE
						? Base64.getEncoder().encodeToString((byte[]) field.getValue())
						: field.strValue();
				xml.append("<field name=\"").append(escape(name)).append("\" type=\"")
						.append(field.getFieldType().name().substring(6).toLowerCase()).append("\">")
						.append(escape(value)).append("</field>\n");
			} else if (obj instanceof CompositeData) {
				xml.append("<struct name=\"").append(escape(name)).append("\">\n");
				write(xml, (CompositeData) obj, indent + "\t");
				xml.append(indent).append("</struct>\n");
			} else if (obj instanceof Array) {
				Array array = (Array) obj;
				xml.append("<array name=\"").append(escape(name)).append("\">\n");
				for (int i = 0; i < array.size(); i++) {
					xml.append(indent).append("\t<struct>\n");
					write(xml, array.getStruct(i), indent + "\t\t");
					xml.append(indent).append("\t</struct>\n");
				}
				xml.append(indent).append("</array>\n");
			}
		}
	}

	private static CompositeData read(Element parent) {
		CompositeData data = new CompositeData();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element e = (Element) node;
			String name = e.getAttribute("name");
			if ("field".equals(e.getTagName())) {
				String type = e.hasAttribute("type") ? e.getAttribute("type") : "string";
				FieldType fieldType = FieldType.valueOf("FIELD_" + type.toUpperCase());
				String text = e.getTextContent();
				Object value = text;
				int length = text.length();
				if (fieldType == FieldType.FIELD_IMAGE) {
					byte[] bytes = Base64.getMimeDecoder().decode(text);
					value = bytes;
					length = bytes.length;
				} else if (fieldType == FieldType.FIELD_DOUBLE) {
					value = Double.valueOf(text.trim());
				}
				Field field = new Field(new FieldAttr(fieldType, length));
				field.setValue(value);
				data.addField(name, field);
			} else if ("struct".equals(e.getTagName())) {
				data.addStruct(name, read(e));
			} else if ("array".equals(e.getTagName())) {
				Array array = new Array();
				for (Node item = e.getFirstChild(); item != null; item = item.getNextSibling()) {
					if (item instanceof Element) {
						array.addStruct(read((Element) item));
					}
				}
				data.addArray(name, array);
			} else {
				throw new IllegalArgumentException("unknown element <" + e.getTagName() + ">");
			}
		}
		return data;
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
