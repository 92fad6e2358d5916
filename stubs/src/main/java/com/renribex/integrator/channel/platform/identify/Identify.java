/*
 * Stand-in for the integration platform's identification result: channel, transaction, service
 * and mapping of a request.
 */
package com.renribex.integrator.channel.platform.identify;

public class Identify {

	private String channel;

	private String tranID;

	private String serviceID;

	private String mappingID;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getTranID() {
		return tranID;
	}

	public void setTranID(String tranID) {
		this.tranID = tranID;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getMappingID() {
		return mappingID;
	}

	public void setMappingID(String mappingID) {
		this.mappingID = mappingID;
	}
}
