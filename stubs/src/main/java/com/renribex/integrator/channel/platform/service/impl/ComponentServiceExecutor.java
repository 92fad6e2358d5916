/*
 * Stand-in for the integration platform's service executor: runs the service component that
 * urn-conf.xml names by the service ID.
 */
package com.renribex.integrator.channel.platform.service.impl;

import com.dc.eai.component.ComponentManagerGetter;
import com.dc.eai.data.CompositeData;
import com.dc.eai.service.ServiceResult;
import com.renribex.integrator.channel.platform.service.ServiceExecutor;
import com.renribex.integrator.channel.platform.service.SimpleService;

public class ComponentServiceExecutor implements ServiceExecutor {

	public ServiceResult execute(String serviceID, CompositeData data) {
		SimpleService service = (SimpleService) ComponentManagerGetter.getManager().getComponent(serviceID);
		return service.execute(data);
	}
}
