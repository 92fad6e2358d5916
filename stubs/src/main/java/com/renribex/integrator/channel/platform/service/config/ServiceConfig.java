/*
 * Stand-in for the integration platform's service configuration: a service entry of
 * urn-conf.xml, its class and its parameters.
 */
package com.renribex.integrator.channel.platform.service.config;

import java.util.Map;

public class ServiceConfig {

	private final String className;

	private final Map<String, String> parameters;

	public ServiceConfig(String className, Map<String, String> parameters) {
		this.className = className;
		this.parameters = parameters;
	}

	public String getClassName() {
		return className;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
