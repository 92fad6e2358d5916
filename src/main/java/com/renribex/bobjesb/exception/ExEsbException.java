/*
 * Carries a gateway error code, together with the channel, service and message data in use when it
 * failed. The cause goes to RuntimeException, and the error number is built on demand from three
 * parts. Callers using the short constructor can fill channel, service and subsystem later through
 * the setters.
 */
package com.renribex.bobjesb.exception;

import com.dc.eai.data.CompositeData;

/**
 * ESB统一运行时异常：错误编号由子系统、模块与错误代码组成
 */
public class ExEsbException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 渠道系统标识 */
	private String channelName;

	/** 服务编码 */
	private String serviceCode;

	/** 子系统编号，例如G0 */
	private String subSystem;

	/** 模块编号，例如80 */
	private String moduleID;

	/** 错误代码，例如G806 */
	private String errorCode;

	/** 出错时的报文数据 */
	private CompositeData errorData;

	/**
	 * The serviceName argument is stored as serviceCode, which getServiceCode returns.
	 */
	public ExEsbException(String channelName, String serviceName,
			String subSystem, String moduleID, String errorCode, String errorMsg,
			CompositeData errorData, Throwable e) {
		// Passing errorMsg to RuntimeException is what makes getMessage return it, as EsbRulesTest
		// checks.
		super(errorMsg, e);
		this.channelName = channelName;
		this.serviceCode = serviceName;
		this.subSystem = subSystem;
		this.moduleID = moduleID;
		this.errorCode = errorCode;
		this.errorData = errorData;
	}

	public ExEsbException(String channelName, String serviceName,
			String subSystem, String moduleID, String errorCode, String errorMsg,
			CompositeData errorData) {
		// Same as the full constructor with no cause.
		this(channelName, serviceName, subSystem, moduleID, errorCode,
				errorMsg, errorData, null);
	}

	public ExEsbException(String moduleID, String errorCode, String errorMsg,
			CompositeData errorData) {
		// Leaves channel, service and subsystem null. The subsystem has to be set with
		// setSubSystem before getEsbErrorNo, as EsbRulesTest does.
		this(null, null, null, moduleID, errorCode, errorMsg, errorData);
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSubSystem() {
		return subSystem;
	}

	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * ESB错误编号：子系统 + 模块 + 错误代码，例如G0 + 80 + G806 = G080G806
	 */
	public String getEsbErrorNo() {
		// Plain string concatenation is used, so an unset part appears as the text "null". For
		// example, with moduleID 80 and errorCode G806 but no subsystem, the result is null80G806.
		return subSystem + moduleID + errorCode;
	}
}
