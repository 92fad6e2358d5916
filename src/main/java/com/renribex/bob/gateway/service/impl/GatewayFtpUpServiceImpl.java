/*
 * Performs a file-transfer service call: it takes a file path from the request, hands it to a
 * communication adapter, and answers with a response built from copies of the request headers.
 * setConfig must run before execute, because it resolves the adapter and session manager from the
 * component manager by configured names. The response header is built by generateResponseHeader,
 * then trimmed by generateBranchResponseHeader, then the file path is put back into SYS_HEAD.
 */
package com.renribex.bob.gateway.service.impl;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.component.ComponentManager;
import com.dc.eai.component.ComponentManagerGetter;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.service.ServiceResult;
import com.dc.eai.service.ServiceResultStatus;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bobjesb.util.DataTools;
import com.renribex.integrator.channel.platform.service.SimpleService;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;
import com.renribex.integrator.channel.platform.session.SessionManager;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GatewayFtpUpServiceImpl implements SimpleService {

	private static Log log = LogFactory.getLog(GatewayFtpUpServiceImpl.class);

	/**
	 * ftp接口适配器
	 */
	protected Adapter ftpadapter=null;
	
	private SessionManager sessionManager = null;

	private ServiceConfig config = null;


	/**
	 * 完成服务的初始化
	 */
	public void setConfig(ServiceConfig conf) {
		// Stored before init because init reads adapterName through this.config, not through its
		// argument.
		this.config = conf;
		init(conf);
	}

	private void init(ServiceConfig config) {
		// A null config leaves both components null.
		if (config != null) {
			ComponentManager manager = ComponentManagerGetter.getManager();

			String sessionManagerName = config.getParameter("session");
			sessionManager = (SessionManager) manager
				.getComponent(sessionManagerName);
			
			String adapterName = this.config.getParameter("adapterName");
			// A missing or empty adapterName only logs an error, so ftpadapter stays null.
			if (adapterName == null || "".equals(adapterName)) {
				if (log.isErrorEnabled()) {
					log.error("上传接出服务未配置通讯接出适配器, 请检查");
				}
			} else {
				ftpadapter = (Adapter) manager.getComponent(adapterName);
			}
		}
	}

	public ServiceResult execute(CompositeData data) {
	    if(log.isInfoEnabled()) {
	    	log.info("FTP服务执行开始，请求数据为[" + data + "]");
	    }
		
		ServiceResult result = new ServiceResult();
		CompositeData resCD = new CompositeData();
		String filename=null;
		
		// A top-level FILE_NAME takes precedence over SYS_HEAD FILE_PATH; if neither is present
		// the path becomes the empty string.
		if(data.contains("FILE_NAME")){
			filename = data.getField("FILE_NAME").strValue();
		}else{
			Field field = data.getStruct("SYS_HEAD").getField("FILE_PATH");
			if(null==field){
				filename = "";
			}else{
				filename = field.strValue();
			}
		}
		
		if(log.isDebugEnabled()){
			log.debug("FILE_PATH ===== "+filename);
		}
		File file = new File(filename);
		
		if(log.isDebugEnabled()){
			log.debug("去三方下载文件开始！");
		}
		// The adapter's result is compared as the string "0"; any other value is reported as
		// failure with code E999 and status F.
		if(ftpadapter.doComm(file).equals("0")){
			resCD = generateResponseHeader(data, "0000", "FTP文件成功", "S");
			resCD=generateBranchResponseHeader(resCD);
		}else{
			resCD = generateResponseHeader(data, "E999", "FTP文件失败", "F");
			resCD=generateBranchResponseHeader(resCD);
		}
		// FILE_PATH is added after the header is trimmed, so the response always echoes the path
		// that was used, even an empty one.
		resCD.getStruct("SYS_HEAD").addField("FILE_PATH", DataTools.getStringField(filename));
		result.setOutput(resCD);
		// The service status is SUCCESS on both branches; a transfer failure is carried only in
		// RET_CODE and RET_STATUS.
		result.setStatus(ServiceResultStatus.SUCCESS);
		return result;
	}
	
	/**
	 * 去掉系统头中不需要的信息
	 * @param reqCD
	 * @return
	 */
	public static CompositeData generateBranchResponseHeader(CompositeData reqCD) {
		//将额外的xml格式移除掉
		reqCD.getStruct("SYS_HEAD").removeObject("MODULE_ID");
		// Mutates the given message in place and returns the same object, so callers may ignore
		// the return value.
		reqCD.getStruct("SYS_HEAD").removeObject("AUTH_USER_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("USER_LANG");
		reqCD.getStruct("SYS_HEAD").removeObject("USER_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("APPR_USER_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("TRAN_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("SERVICE_SCENE");
		reqCD.getStruct("SYS_HEAD").removeObject("SOURCE_TYPE");
		reqCD.getStruct("SYS_HEAD").removeObject("TRAN_MODE");
		reqCD.getStruct("SYS_HEAD").removeObject("TRAN_CODE");
		reqCD.getStruct("SYS_HEAD").removeObject("CONSUMER_SVR_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("PROGRAM_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("WS_ID");
		reqCD.getStruct("SYS_HEAD").removeObject("AUTH_FLAG");
		
		log.debug("reqCD END =="+reqCD);
		return reqCD;
	}
	
	/**
	 * 生成网关平台的响应报文头
	 * @param request
	 * @param code
	 * @param msg
	 * @param status
	 * @return
	 */
	public static CompositeData generateResponseHeader(CompositeData request, String code, String msg, String status){
		// Builds a fresh message, so the request's own headers are never modified.
		CompositeData newRequest = new CompositeData();
		CompositeData oriSysHead = request.getStruct("SYS_HEAD");
		if(oriSysHead != null){
			CompositeData sysHead = new CompositeData();
			// Deep copies mean later edits to the response header cannot reach the request.
			CompositeDataHelper.deepCopy(oriSysHead, sysHead);
			newRequest.addStruct("SYS_HEAD", sysHead);
			Field messageType = sysHead.getField("MESSAGE_TYPE");
			// MESSAGE_TYPE is raised by 10 to mark a response, for example "1200" becomes "1210".
			if(messageType != null){
				messageType.setValue(
						String.valueOf(Integer.parseInt(messageType.strValue()) + 10));
			}
		}
		CompositeData oriAppHead = request.getStruct("APP_HEAD");
		if(oriAppHead != null){
			CompositeData appHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriAppHead, appHead);
			newRequest.addStruct("APP_HEAD", appHead);
		}
		CompositeData oriLocalHead = request.getStruct("LOCAL_HEAD");
		if(oriLocalHead != null){
			CompositeData localHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriLocalHead, localHead);
			newRequest.addStruct("LOCAL_HEAD", localHead);
		}
		
		// RET is an array holding a single struct with RET_CODE and RET_MSG.
		Array array = new Array();
		CompositeData ret = new CompositeData();
		array.addStruct(ret);
		ret.addField("RET_CODE", DataTools.getStringField(code));
		ret.addField("RET_MSG", DataTools.getStringField(msg));
		// This call assumes the request carried a SYS_HEAD, since only a copied SYS_HEAD puts that
		// struct into newRequest.
		newRequest.getStruct("SYS_HEAD").addArray("RET", array);
		newRequest.getStruct("SYS_HEAD").addField("RET_STATUS", DataTools.getStringField(status));
		return newRequest;
	}

	
}
