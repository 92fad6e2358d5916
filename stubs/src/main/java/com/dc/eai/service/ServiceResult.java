/*
 * Stand-in for the integration platform's service result: the reply message and its status.
 */
package com.dc.eai.service;

import com.dc.eai.data.CompositeData;

public class ServiceResult {

	private CompositeData output;

	private ServiceResultStatus status;

	public void setOutput(CompositeData output) {
		this.output = output;
	}

	public CompositeData getOutput() {
		return output;
	}

	public void setStatus(ServiceResultStatus status) {
		this.status = status;
	}

	public ServiceResultStatus status() {
		return status;
	}
}
