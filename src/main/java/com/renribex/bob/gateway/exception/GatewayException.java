/*
 * Gateway-specific exception that passes channel, service, subsystem, module, error code, message
 * and error payload straight to ExEsbException, with or without a cause. The shorter constructors
 * fill channel, service and subsystem with null and delegate to the full ones, so only module,
 * code, message and data need supplying.
 */
package com.renribex.bob.gateway.exception;

import com.dc.eai.data.CompositeData;
import com.renribex.bobjesb.exception.ExEsbException;

public class GatewayException extends ExEsbException {
	
	private static final long serialVersionUID = 1L;

    public GatewayException(String channelName, String serviceName,
    		String subSystem, String moduleID, String errorCode, String errorMsg,
			CompositeData errorData, Throwable e) {
		super(channelName, serviceName, subSystem, moduleID, errorCode,
				errorMsg, errorData, e);
	}
	
	
	
	public GatewayException(String channelName, String serviceName,
    		String subSystem, String moduleID, String errorCode, String errorMsg,
			CompositeData errorData) {
		super(channelName, serviceName, subSystem, moduleID, errorCode,
				errorMsg, errorData);
	}
	
	public GatewayException(String moduleID, String errorCode, String errorMsg,
			CompositeData errorData, Throwable e) {
		this(null,null,null,moduleID,errorCode,errorMsg,errorData,e);
	}
	
	
	public GatewayException(String moduleID, String errorCode, String errorMsg,
		CompositeData errorData) {
		this(null,null,null,moduleID,errorCode,errorMsg,errorData);
	}

}
