/*
 * Stand-in for the integration platform's service interface.
 */
package com.renribex.integrator.channel.platform.service;

import com.dc.eai.data.CompositeData;
import com.dc.eai.service.ServiceResult;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;

public interface SimpleService {

	void setConfig(ServiceConfig config);

	ServiceResult execute(CompositeData data);
}
