/*
 * Builds the ESB-form error reply. It uses copies of the request's own heads and takes the RET
 * array and RET_STATUS from DataTools.getRetData, so the default reply and this one carry return
 * details in the same shape.
 */
package com.renribex.bobjesb.exception;

import com.dc.eai.data.CompositeData;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bobjesb.util.DataTools;

import java.io.Serializable;

/**
 * ESB异常返回报文配置
 */
public class EsbExceptionConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 组装ESB格式的异常返回报文：复制请求报文的SYS_HEAD（及APP_HEAD），
	 * 在SYS_HEAD中设置RET[RET_CODE, RET_MSG]与RET_STATUS。
	 * 请求报文为空或缺少SYS_HEAD时抛出异常，由调用方改用默认异常报文。
	 */
	public static CompositeData getEsbExceptionRetData(String code,
			String msg, String status, CompositeData request) {
		CompositeData retData = new CompositeData();
		CompositeData sysHead = new CompositeData();
		// The request's SYS_HEAD is copied into a new struct, and RET is then added to that copy,
		// so the request itself stays unchanged. EsbRulesTest checks this by asserting the request
		// head has no RET afterwards and is not the same object.
		CompositeDataHelper.deepCopy(request.getStruct("SYS_HEAD"), sysHead);
		// RET与RET_STATUS取自默认返回报文
		CompositeDataHelper.deepCopy(DataTools.getRetData(code, msg, status)
				.getStruct("SYS_HEAD"), sysHead);
		retData.addStruct("SYS_HEAD", sysHead);
		// APP_HEAD is optional and is copied only when present. Body fields such as BODY are never
		// carried into the error reply.
		if (request.contains("APP_HEAD")) {
			CompositeData appHead = new CompositeData();
			CompositeDataHelper.deepCopy(request.getStruct("APP_HEAD"), appHead);
			retData.addStruct("APP_HEAD", appHead);
		}
		return retData;
	}
}
