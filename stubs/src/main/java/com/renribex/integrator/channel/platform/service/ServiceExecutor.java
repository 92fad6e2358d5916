/*
 * Stand-in for the integration platform's service executor interface.
 */
package com.renribex.integrator.channel.platform.service;

import com.dc.eai.data.CompositeData;
import com.dc.eai.service.ServiceResult;

public interface ServiceExecutor {

	ServiceResult execute(String serviceID, CompositeData data);
}
