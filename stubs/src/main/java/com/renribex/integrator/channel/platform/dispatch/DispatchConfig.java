/*
 * Stand-in for the integration platform's dispatcher configuration: a dispatcher entry of
 * urn-conf.xml, its class, the names of the components it uses and its parameters.
 */
package com.renribex.integrator.channel.platform.dispatch;

import java.util.Map;

public class DispatchConfig {

	private final String className;

	private final String serviceIdentifyName;

	private final String converterName;

	private final String mappingHandlerName;

	private final String serviceExecutorName;

	private final String sessionManagerName;

	private final Map<String, String> parameters;

	public DispatchConfig(String className, String serviceIdentifyName, String converterName,
			String mappingHandlerName, String serviceExecutorName, String sessionManagerName,
			Map<String, String> parameters) {
		this.className = className;
		this.serviceIdentifyName = serviceIdentifyName;
		this.converterName = converterName;
		this.mappingHandlerName = mappingHandlerName;
		this.serviceExecutorName = serviceExecutorName;
		this.sessionManagerName = sessionManagerName;
		this.parameters = parameters;
	}

	public String getClassName() {
		return className;
	}

	public String getServiceIdentifyName() {
		return serviceIdentifyName;
	}

	public String getConverterName() {
		return converterName;
	}

	public String getMappingHandlerName() {
		return mappingHandlerName;
	}

	public String getServiceExecutorName() {
		return serviceExecutorName;
	}

	public String getSessionManagerName() {
		return sessionManagerName;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
