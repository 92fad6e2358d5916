/*
 * Stand-in for the integration platform's component manager. It makes each component named in
 * urn-conf.xml once, on first request: a component entry through the Loader it names (or by its
 * class), an adapter or service entry by its class, then setConfig with the entry.
 */
package com.dc.eai.component;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.load.support.LoadHelper;
import com.renribex.integrator.channel.platform.service.SimpleService;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager {

	private final Map<String, Object> components = new HashMap<String, Object>();

	private Map<?, ?> products;

	public synchronized Object getComponent(String name) {
		Object component = components.get(name);
		if (component != null) {
			return component;
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (products == null) {
			products = LoadHelper.load(cl.getResource("urn-conf.xml"), cl).products;
		}
		Object entry = products.get(name);
		if (entry == null) {
			throw new IllegalArgumentException("urn-conf.xml has no component [" + name + "]");
		}
		if (entry instanceof AdapterConfig) {
			Adapter adapter = (Adapter) create(((AdapterConfig) entry).getClassName(), cl);
			adapter.setConfig((AdapterConfig) entry);
			component = adapter;
		} else if (entry instanceof ServiceConfig) {
			SimpleService service = (SimpleService) create(((ServiceConfig) entry).getClassName(), cl);
			service.setConfig((ServiceConfig) entry);
			component = service;
		} else if (entry instanceof String) {
			component = create((String) entry, cl);
			if (component instanceof Loader) {
				component = ((Loader) component).load();
			}
		} else {
			throw new IllegalArgumentException("[" + name + "] is not a component");
		}
		components.put(name, component);
		return component;
	}

	private static Object create(String className, ClassLoader cl) {
		try {
			return Class.forName(className, true, cl).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create [" + className + "]", e);
		}
	}
}
