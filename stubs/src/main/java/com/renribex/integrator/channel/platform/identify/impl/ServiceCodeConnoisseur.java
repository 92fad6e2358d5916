/*
 * Stand-in for the integration platform's service identification: the service, transaction and
 * mapping are all SYS_HEAD.SERVICE_CODE; a request without it is not identified.
 */
package com.renribex.integrator.channel.platform.identify.impl;

import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.renribex.integrator.channel.platform.convert.impl.XmlMessageConverter;
import com.renribex.integrator.channel.platform.exception.app.TranConnoisseurException;
import com.renribex.integrator.channel.platform.identify.Identify;
import com.renribex.integrator.channel.platform.identify.TranConnoisseur;

public class ServiceCodeConnoisseur implements TranConnoisseur {

	public Identify identify(String channel, CompositeData data) throws TranConnoisseurException {
		CompositeData sysHead = data.getStruct("SYS_HEAD");
		Field code = sysHead == null ? null : sysHead.getField("SERVICE_CODE");
		if (code == null || code.strValue() == null || code.strValue().trim().equals("")) {
			throw new TranConnoisseurException("request has no SYS_HEAD.SERVICE_CODE");
		}
		String serviceCode = code.strValue().trim();
		Identify identify = IdentifyFactory.getInstance();
		identify.setChannel(channel);
		identify.setTranID(serviceCode);
		identify.setServiceID(serviceCode);
		identify.setMappingID(serviceCode);
		return identify;
	}

	public Identify identify(String channel, byte[] data) throws TranConnoisseurException {
		return identify(channel, new XmlMessageConverter().unpack(data, null));
	}
}
