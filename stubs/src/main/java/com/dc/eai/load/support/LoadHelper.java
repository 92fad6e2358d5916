/*
 * Stand-in for the integration platform's configuration loader. It reads urn-conf.xml in this
 * form:
 *   <urn-conf>
 *     <dispatcher name=".." class=".." identify=".." converter=".." mapping=".." executor=".." session="..">
 *       <param name=".." value=".."/></dispatcher>
 *     <adapter name=".." class=".."><param name=".." value=".."/></adapter>
 *     <service name=".." class=".."><param name=".." value=".."/></service>
 *     <component name=".." class=".."/>
 *   </urn-conf>
 * A dispatcher entry gives a DispatchConfig, an adapter entry an AdapterConfig (its params are the
 * attributes), a service entry a ServiceConfig, and a component entry the name of its class (or of
 * the Loader class that makes it).
 */
package com.dc.eai.load.support;

import com.dc.eai.config.AdapterConfig;
import com.dc.xml.loading.LoadResult;
import com.renribex.integrator.channel.platform.dispatch.DispatchConfig;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadHelper {

	@SuppressWarnings("unchecked")
	public static LoadResult load(URL url, ClassLoader classLoader) {
		if (url == null) {
			throw new IllegalStateException("urn-conf.xml not found on the class path");
		}
		LoadResult result = new LoadResult();
		try (InputStream in = url.openStream()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (!(node instanceof Element)) {
					continue;
				}
				Element entry = (Element) node;
				String kind = entry.getTagName();
				String className = entry.getAttribute("class");
				Object product;
				if ("dispatcher".equals(kind)) {
					product = new DispatchConfig(className, entry.getAttribute("identify"),
							entry.getAttribute("converter"), entry.getAttribute("mapping"),
							entry.getAttribute("executor"), entry.getAttribute("session"), params(entry));
				} else if ("adapter".equals(kind)) {
					product = new AdapterConfig(className, params(entry));
				} else if ("service".equals(kind)) {
					product = new ServiceConfig(className, params(entry));
				} else if ("component".equals(kind)) {
					product = className;
				} else {
					throw new IllegalStateException("unknown entry <" + kind + "> in " + url);
				}
				result.products.put(entry.getAttribute("name"), product);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + url, e);
		}
		return result;
	}

	private static Map<String, String> params(Element entry) {
		Map<String, String> params = new HashMap<String, String>();
		NodeList list = entry.getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element param = (Element) list.item(i);
			params.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		return params;
	}
}
