/*
 * Implements the gateway dispatcher that carries one request through service identification,
 * unpacking, request mapping, optional file transfer, service execution, response mapping and
 * packing. doDispatch handles raw bytes from an adapter and can also split and rebuild batch
 * detail records, while dispatch takes an already parsed CompositeData and returns one without any
 * unpacking or packing. setConfig only stores component names, and componentsLoader resolves them
 * through the ComponentManager on the first dispatch, so setConfig must be called before any
 * dispatch. Per-call data travels through the JMSThreadLocal properties and the session manager.
 * Exceptions raised on the main path are caught and turned into an error reply in MBSD or ESB
 * layout, chosen by channel.
 */
package com.renribex.bob.gateway.dispatch.impl;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.component.ComponentManager;
import com.dc.eai.component.ComponentManagerGetter;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldType;
import com.dc.eai.service.ServiceResult;
import com.dc.eai.service.ServiceResultStatus;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bob.gateway.exception.GatewayException;
import com.renribex.bob.gateway.exception.GatewayExceptionConfig;
import com.renribex.bob.gateway.utils.GatewayIdentifierDefine;
import com.renribex.bobjesb.dispatch.IChannelSupport;
import com.renribex.bobjesb.exception.ExEsbException;
import com.renribex.bobjesb.util.DataTools;
import com.renribex.bobjesb.util.JMSThreadLocal;
import com.renribex.integrator.channel.platform.convert.MessageConverter;
import com.renribex.integrator.channel.platform.dispatch.ApplicationDispatch;
import com.renribex.integrator.channel.platform.dispatch.DispatchConfig;
import com.renribex.integrator.channel.platform.exception.app.TranConnoisseurException;
import com.renribex.integrator.channel.platform.identify.Identify;
import com.renribex.integrator.channel.platform.identify.TranConnoisseur;
import com.renribex.integrator.channel.platform.identify.impl.IdentifyFactory;
import com.renribex.integrator.channel.platform.mapping.MappingHandler;
import com.renribex.integrator.channel.platform.service.ServiceExecutor;
import com.renribex.integrator.channel.platform.session.SessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gateway调度器主要预定义处理逻辑：
 * <br>1、明细批量业务处理功能：明细业务自动识别、自动拆包；明细业务数据自动打包、自动录入到报文；
 * <br>2、文件上下行功能：支持批量文件传输，报文中《系统头》节点配置标识字段用于区分是否进行文件传输；
 * <br>3、异常返回报文：根据渠道判断组装ESB或者MBSD格式的异常返回报文；
 * @Title: GatewayStandardDispatchImpl.java
 */
public class GatewayStandardDispatchImpl implements ApplicationDispatch
        , IChannelSupport {
	/** 
	* @Fields log : 日志记录工具
	*/ 
	private static Log log = LogFactory.getLog(GatewayStandardDispatchImpl.class);

	/**
	 * 使用MBSD格式异常返回报文的渠道
	 */
	private static final List<String> BRANCH_CHANNELS = Arrays.asList(
			GatewayIdentifierDefine.MBSDSYSTEM.split(","));

	/**
	 * 调度器组件配置信息
	 */
	private DispatchConfig config;

	/**
	 * 服务识别组件配置名称：在setConfig时赋值
	 */
	private String connoisseurName;

	/**
	 * 服务识别组件工具
	 * 该组件与组件配置名一起被调度器获取
	 */
	private TranConnoisseur connoisseur;

	/**
	 * 报文拆包打包组件配置名称：在setConfig时赋值
	 */
	private String converterName;

	/**
	 * 拆包打包组件工具
	 * 该组件与组件配置名称一起被调度器获取
	 */
	private MessageConverter converter;

	/**
	 * 服务映射组件配置配置名称：在setConfig时赋值
	 */
	private String mappingHandlerName;

	/**
	 * 服务映射处理工具实例
	 * 该组件与组件配置名称一起被调度器获取
	 */
	private MappingHandler mappingHandler;

	/**
	 * 服务调度组件配置名称：在setConfig时赋值
	 */
	private String serviceExecutorName;

	/**
	 * 服务调度工具实例
	 * 该组件与组件配置名称一起被调度器获取
	 */
	private ServiceExecutor serviceExecutor;

	/**
	 * 会话管理器
	 */
	private SessionManager sessionManager = null;

	/**
	 * Set from the dispatcher config in setConfig and resolved into sessionManager only once,
	 * inside componentsLoader.
	 */
	private String sessionManagerName = null;

	/**
	 * 调度组件初始化处理标识，默认未初始化
	 * 在第一次执行调度时加保护锁调用
	 */
	private volatile Boolean componentsIsLoad = false;

	/**
	 * Default adapter component name, replaced by the "fileAdapter" config parameter when that
	 * parameter is present; it is looked up only once, so changing it after the first dispatch has
	 * no effect.
	 */
	private String fileAdapterName = "MBSDFileAdapter";

	/**
	 * Adapter used by fileTransForm whenever the message's SYS_HEAD names no FILE_ADAPTER, or when
	 * looking up the named one throws.
	 */
	private Adapter fileAdapter = null;

	/**
	 * 设置调度器配置属性值
	 * @param config DispatchConfig 配置实例
	 */
	public void setConfig(DispatchConfig config) {
		// Only names are copied here and no component is fetched; because componentsIsLoad stays
		// true after the first load, calling setConfig again later does not reload any component.
		this.config = config;
		//调度器配置转换给属性值
		connoisseurName = this.config.getServiceIdentifyName();
		converterName = this.config.getConverterName();
		mappingHandlerName = this.config.getMappingHandlerName();
		serviceExecutorName = this.config.getServiceExecutorName();
		sessionManagerName = this.config.getSessionManagerName();
		// A null parameter keeps the "MBSDFileAdapter" default.
		if (this.config.getParameter("fileAdapter") != null) {
			fileAdapterName = this.config.getParameter("fileAdapter");
		}
	}

	/**
	 * 当前Gate采用的调度器方式实现为Byte[]对Byte[]处理.
	 * @param paramChannel 渠道编号
	 * @param obj 请求的数据
	 * @param attributes 由适配器传递的下行属性
	 * @return 返回结果
	 */
	public byte[] doDispatch(String paramChannel, Object obj, HashMap<String, String> attributes) {
		// Every failure below, including the argument checks, lands in the single catch block,
		// which builds and packs an error reply, so the method returns bytes instead of throwing
		// for those failures.
		if (log.isInfoEnabled())
			log.info("[应用调度组件][GatewayStandardDispatch][doDispatch]开始执行..");
		// 应用调度组件加载
		componentsLoader();
		// 定义接收参数与返回响应返回结果
		byte[] reqByte = null;
		// 定义报文对象CompositeData
		CompositeData reqData = null;
		// These locals are declared outside the try so the catch block can report whatever was
		// reached before the failure; for example, reqData is still null if unpacking failed, and
		// the error reply is then built without request data.
		CompositeData resData = null;
		byte[] resByte = null;
		// 获取报文属性
		Properties prop = null;
		// preIdentify is built only from the adapter attributes and is kept apart from identify
		// because the first-package reply must be packed in the same format the request was
		// unpacked with.
		Identify identify = null;
		Identify preIdentify = null;
		String isFirstPackage = null;
		// channel starts as the adapter's channel but may be replaced by SYS_HEAD.CONSUMER_SVR_ID;
		// the error-format check later tests both values.
		String channel = paramChannel;
		String packagetype = null;
		ServiceResult result = null;
		String destination = null;
		try {
			// The null and type checks throw GatewayException, which the catch block below turns
			// into an error reply like any other failure.
			if (null == channel) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH, "E201",
						"[应用调度组件]渠道系统标识为空", null);
			}
			if (null == obj) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH, "E001",
						"[应用调度组件]请求数据为空", null);
			} else if (!(obj instanceof byte[])) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH, "E001",
						"[应用调度组件]请求数据类型不为:[byte[]]", null);
			}
			prop = JMSThreadLocal.get();
			if (null == prop) {
				prop = new Properties();
			}
			//将获取到的消息报文属性值放入到组件线程属性中
			//注意:此处叠加
			JMSThreadLocal.set(prop);
			//结合前面对接收数据类型的验证,此处可以能定为byte[]
			reqByte = (byte[]) obj;
			// attributes must be non-null, because it is read directly here and again in the catch
			// block; the two-argument overload passes an empty map to satisfy this.
			sessionManager.putSessionValue("connectorAttr", attributes);
			sessionManager.putSessionValue("reqByte",
					reqByte);
			// 获取报文属性中的首包标识、报文类型与服务编码
			isFirstPackage = attributes
					.get("isFirstPackage");
			packagetype = attributes
					.get("packagetype");
			destination = attributes
					.get("destination");
			// 未配置isFirstPackage参数时默认为Y
			if (null == isFirstPackage
					|| isFirstPackage
							.trim().equals("")) {
				// Example: a missing "isFirstPackage" attribute, or one holding only spaces,
				// becomes "Y" and selects the first-package path.
				isFirstPackage = "Y";
			}
			// First-package path: identify from the adapter attributes, unpack with that result,
			// then identify a second time on the parsed message and split any detail records. The
			// other path identifies the raw bytes first and unpacks with that result.
			if (isFirstPackage.equalsIgnoreCase("Y")) {

				//识别组件工作首先得到一个识别组件实例，并设置渠道、交易码、服务编码
				preIdentify = IdentifyFactory
						.getInstance();
				preIdentify.setChannel(channel);
				preIdentify.setTranID(packagetype);
				preIdentify.setServiceID(destination);
				// equalsIgnoreCase is called on the constant, so a null packagetype passes this
				// check without a NullPointerException and goes on to unpack.
				if (GatewayIdentifierDefine.none
						.equalsIgnoreCase(packagetype)) {
					throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH, "E201",
							"系统暂不支持package为:[" + GatewayIdentifierDefine.none
									+ "]的配置",
							null);
				}
				// 使用初步服务识别结果进行解包
				reqData = doUnpack(preIdentify,
						reqByte);

				// A non-blank CONSUMER_SVR_ID overrides the channel for the second identification,
				// the mapping and the error format. The value is tested trimmed but stored
				// untrimmed, so " ABC " becomes the channel " ABC ".
				Field consumerSVRIDField = reqData
						.getStruct("SYS_HEAD")
						.getField(
								"CONSUMER_SVR_ID");
				if (null != consumerSVRIDField
						&& !consumerSVRIDField
								.strValue()
								.trim()
								.equals("")) {
					channel = consumerSVRIDField
							.strValue();
				}
				// 对上送数据进行服务识别
				identify = doIdentify(channel,
						reqData);

				// 对明细信息（单笔或批量）进行拆包
				// 此处使用二次服务识别结果
				reqData = doDetailsUnpack(identify,
						reqData, attributes);
			} else {
				// Identification runs on the raw bytes, and its transaction id then replaces
				// packagetype, which the catch block uses as the service code.
				identify = doIdentify(channel,
						reqByte);
				// 使用服务识别结果中的交易码
				packagetype = identify
						.getTranID();
				reqData = doUnpack(identify,
						reqByte);
			}
			//识别到相应的交易码，即交易号后，将其内容放置会话管理器
			sessionManager.putSessionValue(
					"identify", identify);
			//根据渠道与识别结果对请求数据进行映射
			reqData = doMapping(channel,
					identify, reqData);

			//根据《系统头》中的FILE_PATH值进行文件传输
			String inFileName = fileTransForm(reqData);

			//执行服务调度
			result = doService(identify,
					reqData);
			// A null result or a result with null output is treated as a dispatch failure and
			// carries the mapped request into the error reply.
			if (null == result
					|| null == result.getOutput()) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
						GatewayExceptionConfig.DISPATCH_NULL,
						"[应用调度组件]简单服务执行结果为空",
						reqData);
			}
			// The response mapping reads result.getOutput() directly; the result status selects
			// between responseMapping and failMapping.
			resData = result.getOutput();
			// 对返回信息结果集进行映射组装
			resData = doMapping(channel,
					identify,
					result.status(),
					result.getOutput());

			// 未上传原文件，则按照返回信息进行文件传输
			if (inFileName == null) {

				// inFileName is null only when the request's SYS_HEAD has no FILE_PATH value, so
				// the response's FILE_PATH and FILE_MODE alone then decide whether a transfer
				// runs.
				fileTransForm(resData);

			} else {
				// When the request named a file, the response triggers a second transfer only for
				// a different, non-blank name. Example: request "a.txt" and response "a.txt" skips
				// it, while response "b.txt" calls fileTransForm, which still needs FILE_MODE
				// before it transfers anything.
				Field fileNameField = resData
						.getStruct("SYS_HEAD")
						.getField("FILE_PATH");
				String outFileName = null;
				if (fileNameField != null) {
					outFileName = fileNameField
							.strValue();
					if (outFileName != null
							&& !outFileName
									.trim()
									.equals("")
							&& !outFileName
									.equals(inFileName)) {
						// 如果返回的文件名不为空且不等于原文件名则进行传输
						fileTransForm(resData);
					}
				}
			}

			// 同样的对明细信息进行打包
			resData = doDetailsPack(identify,
					result.status(), resData,
					attributes);

			// FILE_MODE and FILE_ADAPTER are removed only after every transfer decision and detail
			// packing, so they control the transfer but do not reach the packed reply.
			if (resData.getStruct("SYS_HEAD")
					.contains("FILE_MODE")) {
				resData.getStruct("SYS_HEAD")
						.removeObject(
								"FILE_MODE");
			}
			if (resData.getStruct("SYS_HEAD")
					.contains("FILE_ADAPTER")) {
				resData.getStruct("SYS_HEAD")
						.removeObject(
								"FILE_ADAPTER");
			}

			//将返回给请求方的结果进行组包
			if (isFirstPackage
					.equalsIgnoreCase("Y")) {
				// On the first-package path the reply uses preIdentify, whose transaction id is
				// the adapter's packagetype, and not the second identification result.
				resByte = doPack(preIdentify,
						result.status(),
						resData, attributes);
			} else {
				resByte = doPack(identify,
						result.status(),
						resData, attributes);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("[应用调度组件]进入调度器统一异常处理");
			//当前调度组件暂不对异常进行拦截处理，统一进行异常捕获处理
			if (null != preIdentify) {
				// The adapter's transaction id takes priority over the identified one when filling
				// the service code of the error.
				packagetype = preIdentify
						.getTranID();
			} else {
				if (null != identify) {
					packagetype = identify
							.getTranID();
				}
			}
			GatewayException exception = null;
			// An existing GatewayException keeps whatever channel, service code and subsystem it
			// already carries, and only null ones are filled in. Any other exception is wrapped as
			// "E999" together with the request data reached so far.
			if ((e instanceof GatewayException)) {
				exception = (GatewayException) e;
				if (exception.getChannelName() == null) {
					exception.setChannelName(channel);
				}
				if (exception.getServiceCode() == null) {
					exception.setServiceCode(packagetype);
				}
				if (exception.getSubSystem() == null) {
					exception.setSubSystem(GatewayExceptionConfig.SUBSYS_Gateway);
				}
			} else {
				exception = new GatewayException(
						channel, packagetype,
						GatewayExceptionConfig.SUBSYS_Gateway,
						GatewayExceptionConfig.MODULE_DISPATCH,
						"E999", "Gateway 未定义异常",
						reqData,
						e);
			}
			if (log.isErrorEnabled()) {
				StringBuilder sb = new StringBuilder(
						"\n");
				sb.append(
						"######[GatewayStandardDispatch]捕获运行时异常,开始打印异常信息...\n");
				sb.append("######[Gateway 错误编号]："
						+ exception
								.getEsbErrorNo() + "\n");
				sb.append("######[Gateway 错误代码]："
						+ exception.getErrorCode()
						+ "\n");
				sb.append("######[Gateway 错误信息]："
						+ exception.getMessage()
						+ "\n");
				sb.append("######[Gateway 异常堆栈]：");
				if (log.isErrorEnabled()) {
					log.error(sb.toString(),
							exception);
					log.error(
							"\n######[GatewayStandardDispatch]打印异常信息结束");
				}
			}
			// If the reply builder itself throws, DataTools.getRetData produces a minimal reply
			// from the same error code and message.
			try {
				if (log.isErrorEnabled()) {
					log.error("尝试组织异常返回报文...");
				}
				//根据渠道与错误码组装异常返回报文
				if (BRANCH_CHANNELS.contains(paramChannel)
						||
						BRANCH_CHANNELS.contains(channel)) {
					// 根据异常类与异常代码组装返回数据
					resData = GatewayExceptionConfig
							.getMBSDExceptionRetData(
									exception
											.getErrorCode(),
									exception
											.getMessage(),
									"F", reqData,
									"");
				} else {
					resData = GatewayExceptionConfig
							.getEsbExceptionRetData(
									exception
											.getErrorCode(),
									exception
											.getMessage(),
									"F", reqData);
				}
			} catch (Exception e3) {
				if (log.isErrorEnabled()) {
					log.error("组织异常返回报文失败,返回默认异常报文");
				}
				resData = DataTools.getRetData(
						exception.getErrorCode(),
						exception.getMessage(),
						"F");
			}

			// 异常对象被创建后判断是否已调用服务识别
			if ((null != identify)
					&& null != identify
							.getMappingID()
					&& !identify
							.getMappingID()
							.equals("")) {
				// The error reply goes through failMapping only when identification already
				// produced a non-empty mapping id; a mapping failure is logged and the unmapped
				// error reply is kept.
				try {
					if (log.isErrorEnabled()) {
						log.error("开始异常映射");
					}

					// 存在则将返回结果进行后台到前台映射
					resData = doMapping(channel,
							identify,
							ServiceResultStatus.ERROR,
							resData);
				} catch (Exception e2) {
					if (log.isErrorEnabled()) {
						log.error("异常映射失败", e2);
					}
					// 不影响后续操作
				}
			}
			// Marking the result ERROR makes doPack use converter.errpack for the error reply.
			result = new ServiceResult();
			result.setOutput(resData);
			result.setStatus(
					ServiceResultStatus.ERROR);

			// A fresh identify holding only the channel and the adapter's packagetype is used for
			// packing, so the error reply is packed the same way on both paths, independent of how
			// far identification got.
			identify = IdentifyFactory
					.getInstance();
			identify.setChannel(channel);
			identify.setTranID(attributes.get(
					"packagetype"));
			try {
				resByte = doPack(identify,
						result.status(), resData,
						attributes);
			} catch (Exception e1) {
				if (log.isErrorEnabled()) {
					log.error("异常组包失败");
				}
				// This constant's bytes are the last-resort reply when even packing the error
				// reply fails.
				resByte = GatewayIdentifierDefine.GateWayFATALERROR
						.getBytes();
			}
			DataTools.setErrorProp(exception
					.getErrorCode());// 设置返回码
		}
		if (log.isInfoEnabled())
			log.info("[应用调度组件][GatewayStandardDispatch][doDispatch]执行完成..");
		// 返回调度结果集
		return resByte;
	}

	/**
	 *Gate采用的调度器方式实现为CompositeData对CompositeData处理.
	 * @param paramChannel 渠道编号
	 * @param obj 请求的数据
	 * @return 返回结果
	 */
	public CompositeData dispatch(String paramChannel, Object obj) {
		// Unlike doDispatch, there is no unpacking, detail splitting, detail packing, packing or
		// error return-code property here; the mapped CompositeData is returned as it is, and
		// wrapped exceptions use code "E801".
		if (log.isInfoEnabled())
			log.info("[应用调度组件][GatewayStandardDispatch][doDispatch]开始执行..");
		// 应用调度组件加载
		componentsLoader();
		// 定义接收参数与返回响应返回结果
		CompositeData reqData = null;
		CompositeData resData = null;
		// 获取报文属性
		Properties prop = null;
		Identify identify = null;
		String channel = paramChannel;
		ServiceResult result = null;
		String destination = null;
		// 交易代码，用于异常信息
		String servicecode = null;
		try {
			// The null and type checks use the DISPATCH_NULL and DISPATCH_DATATYPE codes and not
			// the literal codes of the byte path.
			if (null == channel) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
						GatewayExceptionConfig.DISPATCH_NULL,
						"[应用调度组件]渠道系统标识为空", null);
			}
			if (null == obj) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
						GatewayExceptionConfig.DISPATCH_NULL,
						"[应用调度组件]请求数据为空", null);
			} else if (!(obj instanceof CompositeData)) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
						GatewayExceptionConfig.DISPATCH_DATATYPE,
						"[应用调度组件]请求数据类型不为:[CompositeData]",
						null);
			}
			prop = JMSThreadLocal.get();
			if (null == prop) {
				prop = new Properties();
			}
			JMSThreadLocal.set(prop);
			reqData = (CompositeData) obj;
			// Same CONSUMER_SVR_ID channel override as the byte path, with the value tested
			// trimmed and stored untrimmed.
			Field consumerSVRIDField = reqData
					.getStruct("SYS_HEAD")
					.getField("CONSUMER_SVR_ID");
			if (null != consumerSVRIDField
					&& !consumerSVRIDField
							.strValue().trim()
							.equals("")) {
				channel = consumerSVRIDField
						.strValue();
			}
			// servicecode is used only to label an exception. It comes from SYS_HEAD.SERVICE_CODE
			// when that key exists, and otherwise from the thread's "destination" property, which
			// may be null.
			if (reqData.getStruct("SYS_HEAD").contains("SERVICE_CODE")) {
				servicecode = reqData
						.getStruct("SYS_HEAD")
						.getField("SERVICE_CODE")
						.strValue();
			} else {
				servicecode = (String) prop
						.get("destination");
			}

			// 对上送数据进行服务识别
			identify = doIdentify(channel,
					reqData);

			// identify is stored in the session before mapping so that later components can read
			// it, as the byte path does.
			sessionManager.putSessionValue(
					"identify", identify);

			// 对识别后的处理数据进行映射
			// request为请求数据、channel为渠道标识、identify为识别数据
			reqData = doMapping(channel,
					identify, reqData);

			String inFileName = fileTransForm(reqData);

			// 调用业务直接接口进行服务调度
			result = doService(identify,
					reqData);
			if (null == result
					|| null == result.getOutput()) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
						GatewayExceptionConfig.DISPATCH_NULL,
						"[应用调度组件]简单服务执行结果为空",
						reqData);
			}
			resData = result.getOutput();
			// 对返回信息结果集进行映射组装
			resData = doMapping(channel,
					identify,
					result.status(),
					result.getOutput());

			// 未上传原文件，则按照返回信息进行文件传输
			if (inFileName == null) {

				fileTransForm(resData);

			} else {
				Field fileNameField = resData
						.getStruct("SYS_HEAD")
						.getField("FILE_PATH");
				String outFileName = null;
				if (fileNameField != null) {
					outFileName = fileNameField
							.strValue();
					if (outFileName != null
							&& !outFileName
									.trim()
									.equals("")
							&& !outFileName
									.equals(inFileName)) {
						// 如果返回的文件名不为空且不等于原文件名则进行传输
						fileTransForm(resData);
					}
				}
			}

			if (resData.getStruct("SYS_HEAD")
					.contains("FILE_MODE")) {
				resData.getStruct("SYS_HEAD")
						.removeObject(
								"FILE_MODE");
			}
			if (resData.getStruct("SYS_HEAD")
					.contains("FILE_ADAPTER")) {
				resData.getStruct("SYS_HEAD")
						.removeObject(
								"FILE_ADAPTER");
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("[应用调度组件]进入调度器统一异常处理");
			GatewayException exception = null;
			if ((e instanceof GatewayException)) {
				exception = (GatewayException) e;
				if (exception.getChannelName() == null) {
					exception.setChannelName(channel);
				}
				if (exception.getServiceCode() == null) {
					exception.setServiceCode(servicecode);
				}
				if (exception.getSubSystem() == null) {
					exception.setSubSystem(GatewayExceptionConfig.SUBSYS_Gateway);
				}
			} else {
				exception = new GatewayException(
						channel, servicecode,
						GatewayExceptionConfig.SUBSYS_Gateway,
						GatewayExceptionConfig.MODULE_DISPATCH,
						"E801", "调度器[GatewayStandardDispatch]执行异常",
						reqData,
						e);
			}
			if (log.isErrorEnabled()) {
				StringBuilder sb = new StringBuilder(
						"\n");
				sb.append(
						"######[GatewayStandardDispatch]捕获运行时异常,开始打印异常信息...\n");
				sb.append("######[Gateway 错误编号]："
						+ exception
								.getEsbErrorNo() + "\n");
				sb.append("######[Gateway 错误代码]："
						+ exception.getErrorCode()
						+ "\n");
				sb.append("######[Gateway 错误信息]："
						+ exception.getMessage()
						+ "\n");
				sb.append("######[Gateway 异常堆栈]：");
				if (log.isErrorEnabled()) {
					log.error(sb.toString(),
							exception);
					log.error(
							"######[GatewayStandardDispatch]打印异常信息结束");
				}
			}
			try {
				if (log.isErrorEnabled()) {
					log.error(
							"[应用调度组件]尝试组织异常返回报文...");
				}
				// As in doDispatch, an error reply in MBSD layout is built when either the
				// original or the overridden channel is listed, and ESB layout otherwise; this
				// error reply is the method's return value.
				if (BRANCH_CHANNELS.contains(paramChannel)
						||
						BRANCH_CHANNELS.contains(channel)) {
					// 根据异常类与异常代码组装返回数据
					resData = GatewayExceptionConfig
							.getMBSDExceptionRetData(
									exception
											.getErrorCode(),
									exception
											.getMessage(),
									"F", reqData,
									"");
				} else {
					resData = GatewayExceptionConfig
							.getEsbExceptionRetData(
									exception
											.getErrorCode(),
									exception
											.getMessage(),
									"F", reqData);
				}
			} catch (Exception e3) {
				if (log.isErrorEnabled()) {
					log.error(
							"[应用调度组件]组织异常返回报文失败,返回默认异常报文");
				}
				resData = DataTools.getRetData(
						exception.getErrorCode(),
						exception.getMessage(),
						"F");
			}
			// 异常对象被创建后判断是否已调用服务识别
			if ((null != identify)
					&& null != identify
							.getMappingID()
					&& !identify
							.getMappingID()
							.equals("")) {
				// A failMapping error is swallowed, so the unmapped error reply is still returned.
				try {
					if (log.isErrorEnabled()) {
						log.error(
								"[应用调度组件]开始异常映射");
					}
					// 存在则将返回结果进行后台到前台映射
					resData = doMapping(channel,
							identify,
							ServiceResultStatus.ERROR,
							resData);
				} catch (Exception e2) {
					if (log.isErrorEnabled()) {
						log.error(
								"[应用调度组件]异常映射失败", e2);
					}
					// 不影响后续操作
				}
			}

		}
		if (log.isInfoEnabled())
			log.info("[应用调度组件][GatewayStandardDispatch][doDispatch]执行完成..");
		return resData;
	}

	/**
	 * 当前Gate采用的调度器方式实现为Byte[]对Byte[]处理.
	 * @param channel 渠道编号
	 * @param obj 请求的数据
	 * @return 返回结果
	 */
	public byte[] doDispatch(String channel, Object obj) {
		// With an empty map, isFirstPackage defaults to "Y", packagetype and destination are null,
		// and the detail node name defaults to "details".
		return doDispatch(channel, obj,
				new HashMap<String, String>());
	}

	/**
	 * 执行服务识别.
	 * <br>根据传入的渠道号和请求的数据进行服务识别。
	 * <br>返回Identify实例。
	 * @param channel 渠道号
	 * @param data 请求数据
	 * @return Identify
	 */
	private Identify doIdentify(String channel,
			Object data) {
		// The connoisseur field is fetched again on every call by the config's current name,
		// overwriting the instance loaded in componentsLoader. The overload is chosen by the
		// runtime type of data; any other type leaves the result null. A TranConnoisseurException
		// is treated as a null result and reported as DISPATCH_NULL, while any other exception
		// becomes DISPATCH_ERROR.
		if (log.isInfoEnabled()) {
			log.info(
					"[应用调度组件]服务识别开始,进入服务识别前接入的数据为：[" + data
							+ "]");
		}
		// 根据名称获取服务识别处理工具
		connoisseur = (TranConnoisseur) ComponentManagerGetter
				.getManager()
				.getComponent(
						config.getServiceIdentifyName());
		Identify identify = null;
		try {
			if (data instanceof CompositeData) {
				identify = connoisseur.identify(
						channel,
						(CompositeData) data);
			} else if (data instanceof byte[]) {
				identify = connoisseur.identify(
						channel, (byte[]) data);
			}
		} catch (TranConnoisseurException e) {
			// 识别异常时按识别结果为空处理
			identify = null;
		} catch (Exception e) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.DISPATCH_ERROR,
					"[应用调度组件]服务识别发生异常",
					data instanceof CompositeData ? (CompositeData) data : null, e);
		}
		// A null result is always an error here, so callers can rely on a non-null Identify.
		if (null == identify) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.DISPATCH_NULL,
					"[应用调度组件]服务识别结果为空",
					data instanceof CompositeData ? (CompositeData) data : null);
		}
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]服务识别执行结束...");
		}
		return identify;
	}

	/**
	 * 执行请求数据映射处理。
	 * <br>通过识别标识获取对应的映射关系，进行数据格式化处理。
	 * <br>返回格式化后的CompositeData对象
	 * @param channel 渠道编号
	 * @param identify 识别标识
	 * @param data 请求数据
	 * @return CompositeData
	 */
	private CompositeData doMapping(String channel,
			Identify identify, CompositeData data) {
		// A null or blank mapping id returns the same data object unchanged; otherwise the mapping
		// handler's result is returned in its place.
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]接入映射开始...");
		}
		if (log.isInfoEnabled()) {
			log.info("映射前数据为：[" + data + "]");
		}
		String mappingid = identify.getMappingID();
		if (null == mappingid
				|| mappingid.trim().equals("")) {
			if (log.isWarnEnabled()) {
				log.warn(new StringBuffer()
						.append("当前处理交易[")
						.append(identify
								.getTranID())
						.append("]无数据映射配置，该处理不执行..."));
			}
			return data;
		}
		// 存在映射配置则进行请求映射
		CompositeData mdata = mappingHandler
				.requestMapping(mappingid, data,
						channel);
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]接入映射结束...");
		}
		if (log.isInfoEnabled()) {
			log.info("映射后数据为：[" + mdata + "]");
		}
		return mdata;
	}

	/**
	 * 执行返回数据映射处理。
	 * <br>通过识别标识获取对应的映射关系，进行数据格式化处理。
	 * <br>返回格式化后的CompositeData对象
	 * @param channel 返回渠道编号
	 * @param identify 识别标识
	 * @param status 返回状态（成功/错误）
	 * @param data 请求数据
	 * @return CompositeData
	 */
	private CompositeData doMapping(String channel,
			Identify identify,
			ServiceResultStatus status,
			CompositeData data) {
		// As with request mapping, a blank mapping id returns the input untouched before the
		// status is examined.
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]返回数据映射开始...");
		}
		if (log.isInfoEnabled()) {
			log.info("返回数据映射前值为：[" + data + "]");
		}
		CompositeData mdata = null;
		String mappingid = identify.getMappingID();
		if (null == mappingid
				|| mappingid.trim().equals("")) {
			if (log.isWarnEnabled()) {
				log.warn(new StringBuffer()
						.append("当前处理交易[")
						.append(identify
								.getTranID())
						.append("]无数据映射配置，该处理不执行..."));
			}
			return data;
		}

		// SUCCESS selects responseMapping and ERROR selects failMapping; any other status passes
		// the data through unmapped with a warning.
		if (status
				.equals(ServiceResultStatus.SUCCESS)) {
			// 存在则将返回结果进行后台到前台映射
			mdata = mappingHandler
					.responseMapping(mappingid,
							data, channel);
		} else if (status.equals(
				ServiceResultStatus.ERROR)) {
			// 存在则将返回结果进行后台到前台映射
			mdata = mappingHandler.failMapping(
					mappingid, data, channel);
		} else {
			if (log.isWarnEnabled()) {
				log.warn(new StringBuffer()
						.append("[应用调度组件]当前执行的交易[")
						.append(identify
								.getTranID())
						.append("]后端返回结果既非成功也非失败，无法执行映射,不做映射处理！"));
			}
			mdata = data;
		}
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]返回数据映射结束...");
		}
		if (log.isInfoEnabled()) {
			log.info("返回数据映射后值为：[" + mdata + "]");
		}
		return mdata;
	}

	/**
	 *执行服务调度。
	 * <br>通过服务识别的服务结果进行服务调度，执行业务服务。
	 * <br>返回服务处理结果。
	 * @param identify 识别标识
	 * @param data 请求数据
	 * @return ServiceResult
	 */
	private ServiceResult doService(
			Identify identify,
			CompositeData data) {
		// Only a null service id is rejected with DISPATCH_FIELDVALUE_ISNULL; an empty string is
		// passed on to the executor. On the first-package path this id comes from the second
		// identification and not from the "destination" attribute.
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]接出服务执行开始...");
		}
		ServiceResult serviceResult = null;
		String serviceid = identify.getServiceID();
		if (null == serviceid) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.DISPATCH_FIELDVALUE_ISNULL,
					"服务ID为空", data);
		}
		serviceResult = serviceExecutor.execute(
				serviceid, data);
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]接出服务执行结束...");
		}
		return serviceResult;
	}

	/**
	 * 执行交易报文拆包.
	 * <br>根据服务识别结果对字节数组数据进行拆包处理，转换为交易
	 * 报文对象.
	 *@param identify 服务识别结果
	 *@param unpackByte 待拆包的字节数组数据
	 *@return CompositeData 拆包处理后的交易报文对象
	 */
	private CompositeData doUnpack(
			Identify identify, byte[] unpackByte) {
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]拆包方法执行开始...");
		}
		CompositeData tranData = null;
		// ExEsbException propagates unchanged; any other exception is wrapped as UNPACK_ERROR with
		// no data attached, because no parsed message exists yet.
		try {
			tranData = converter.unpack(
					unpackByte, identify);
			if (null == tranData) {
				throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH, "E315",
						"[应用调度组件]请求数据拆包错", null);
			}
		} catch (ExEsbException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.UNPACK_ERROR,
					"[应用调度组件]渠道上送数据拆包异常", null,
					e);
		}

		if (log.isInfoEnabled())
			log.info(
					"[应用调度组件]拆包方法执行结束...");
		if (log.isDebugEnabled()) {
			log.debug("拆包后数据为:[" + tranData
					+ "]");
		}
		return tranData;
	}

	/**
	 * 执行调用返回结果组包处理.
	 *@param identify 服务识别结果
	 * @param data 打包数据
	 * @param status 返回结果状态
	 * @param attributes 由适配器传递的下行属性
	 *@return byte[] 交易报文结果组包
	 */
	private byte[] doPack(Identify identify,
			ServiceResultStatus status,
			CompositeData data,
			HashMap<String, String> attributes) {
		byte[] response = null;
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]组包方法执行开始...");
		}
		if (log.isDebugEnabled()) {
			log.debug("组包前数据为:[" + data + "]");
		}
		try {
			// Any status other than SUCCESS, including the ERROR set by the catch block, selects
			// converter.errpack.
			if (status
					.equals(ServiceResultStatus.SUCCESS)) {
				response = converter.pack(data,
						identify);
			} else {
				response = converter.errpack(data,
						identify);
			}
		} catch (ExEsbException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.PACK_ERROR,
					"数据打包异常", data, e);
		}
		// The null check sits after the try, so PACK_NULL reaches the caller as it is and is not
		// wrapped as PACK_ERROR.
		if (null == response) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.PACK_NULL,
					"打包后数据为空", data);
		}
		if (log.isInfoEnabled()) {
			log.info("[应用调度组件]组包方法执行结束...");
		}
		return response;
	}

	/**
	 * 执行明细数据拆包处理.
	 *@param identify 服务识别结果
	 * @param reqData 请求数据
	 * @param attributes 由适配器传递的下行属性
	 *@return CompositeData 明细拆包后的请求数据
	 */
	private CompositeData doDetailsUnpack(
			Identify identify,
			CompositeData reqData,
			HashMap<String, String> attributes) {
		// 获取请求数据明细节点名称
		String detailsFlag = attributes
				.get("detailsFlag");
		// The "detailsFlag" attribute names the detail node, and a missing or empty value falls
		// back to "details".
		if (null == detailsFlag
				|| detailsFlag.equals("")) {
			detailsFlag = "details";
		}
		// 获取请求数据明细节点,仅在节点类型不为Array类型时做拆包处理
		Object detailsReqObj = reqData
				.getObject(detailsFlag);
		CompositeData detailsStruct = null;
		Field detailsField = null;
		// An absent node or a node that is already an Array needs no splitting, so the request is
		// returned untouched.
		if (null == detailsReqObj
				|| detailsReqObj instanceof Array) {
			return reqData;
		}
		if (log.isInfoEnabled())
			log.info(
					"[应用调度组件]明细数据拆包执行开始...");

		// 设置请求明细处理交易识别标识
		String tranID = identify.getTranID();
		// Detail records are unpacked under a derived transaction id. Example: "T001" becomes
		// "T001_Details", and a null id becomes "_Details". The detail identify carries only this
		// id and the channel.
		if (tranID == null)
			tranID = "";
		tranID = tranID + "_Details";

		// 请求明细交易拆包
		Identify detailsIdentify = IdentifyFactory
				.getInstance();
		detailsIdentify.setChannel(
				identify.getChannel());
		detailsIdentify.setTranID(tranID);
		Array array = new Array();
		// The struct is deep-copied and the original node is then removed, so the loop iterates
		// over the copy while reqData is being changed.
		if (detailsReqObj instanceof CompositeData) {
			detailsStruct = new CompositeData();
			CompositeDataHelper.deepCopy(
					(CompositeData) detailsReqObj,
					detailsStruct);
			// 先移除自定义《details》域值，后续再用数组进行统一添加
			reqData.removeObject(detailsFlag);
			// Each FIELD_IMAGE field is unpacked into one record. Other field types, non-field
			// entries and unpack results that are null or empty are skipped; for example, three
			// image fields with one empty result give an Array of two.
			for (@SuppressWarnings("rawtypes")
			Iterator detailsIterator = detailsStruct
					.iterator(); detailsIterator
							.hasNext();) {
				String detailsFieldName = (String) detailsIterator
						.next();

				Object obj = detailsStruct
						.getObject(detailsFieldName);
				if (!(obj instanceof Field)) {
					continue;
				}
				detailsField = (Field) obj;
				CompositeData detailsSUBData = new CompositeData();
				// 明细单笔时由于存在批量明细构型，因此需要判断节点类型是对象还是域值
				FieldType detailsFieldType = detailsField
						.getFieldType();
				// 字节类型域值进行明细拆包
				if (detailsFieldType == FieldType.FIELD_IMAGE) {
					byte[] detailsBytes = (byte[]) detailsField
							.getValue();
					detailsSUBData = converter
							.unpack(detailsBytes,
									detailsIdentify);
					if (null == detailsSUBData
							|| detailsSUBData
									.size() <= 0) {
						continue;
					}
					array.addStruct(
							detailsSUBData);
				}
			}
			// If no record was produced, the original struct object goes back under the same name,
			// so the request keeps its original detail data.
			if (array.size() > 0) {
				reqData.addArray(detailsFlag,
						array);
			} else {
				// 未拆出明细时保留原明细数据
				reqData.addStruct(detailsFlag,
						(CompositeData) detailsReqObj);
			}
		} else if (detailsReqObj instanceof Field) {
			// A single field is treated as one packed block holding every record: after unpacking,
			// the Array is taken from the node of the same name inside the result.
			detailsField = (Field) detailsReqObj;
			// 先移除自定义《details》域值，后续再用数组进行统一添加
			reqData.removeObject(detailsFlag);
			CompositeData detailsSUBData = new CompositeData();
			FieldType detailsFieldType = detailsField
					.getFieldType();
			if (detailsFieldType == FieldType.FIELD_IMAGE) {
				byte[] detailsBytes = (byte[]) detailsField
						.getValue();
				detailsSUBData = converter.unpack(
						detailsBytes,
						detailsIdentify);
				if (null != detailsSUBData) {
					Object tmpObj = detailsSUBData
							.getObject(detailsFlag);
					if (null != tmpObj
							&& tmpObj instanceof Array) {
						array = (Array) tmpObj;
					}
					if (array.size() > 0) {
						reqData.addArray(detailsFlag,
								array);
					}
				}
			}
			// 未拆出明细时保留原明细数据
			if (array.size() <= 0) {
				// This re-adds the original field whenever no records came out, including when the
				// field was not FIELD_IMAGE or the unpacked block held no Array.
				reqData.addField(detailsFlag,
						detailsField);
			}
		}
		if (log.isInfoEnabled())
			log.info(
					"[应用调度组件]明细数据拆包执行结束...");
		return reqData;
	}

	/**
	 * 执行明细数据组包处理.
	 *@param identify 服务识别结果
	 * @param status 服务返回状态
	 * @param resData 响应数据
	 * @param attributes 由适配器传递的下行属性
	 *@return CompositeData 明细组包后的响应数据
	 */
	private CompositeData doDetailsPack(
			Identify identify,
			ServiceResultStatus status,
			CompositeData resData,
			HashMap<String, String> attributes) {
		// This reverses doDetailsUnpack: an Array of detail records in the response is packed into
		// one image field under the same node name.
		byte[] detailsBytes = null;
		CompositeData detailsPackData = new CompositeData();
		// 获取请求数据明细节点名称
		String detailsFlag = attributes
				.get("detailsFlag");
		if (null == detailsFlag
				|| detailsFlag.equals("")) {
			detailsFlag = "details";
		}
		// 获取报文类型
		String packageType = attributes
				.get("packagetype");
		// 获取响应数据明细节点,仅在节点类型为Array类型时做组包处理
		Object detailsResObj = resData
				.getObject(detailsFlag);
		// Only an Array node is packed, so a response whose details are already a field or a
		// struct passes through unchanged.
		if (null == detailsResObj
				|| !(detailsResObj instanceof Array)) {
			return resData;
		}
		if (log.isInfoEnabled())
			log.info(
					"[应用调度组件]明细数据组包执行开始...");
		try {
			// The Array is removed from the response and wrapped alone in a new struct under the
			// same name, so the converter packs only the detail records with the "_Details"
			// transaction id.
			Array detailsArray = (Array) detailsResObj;
			// 去掉原自定义明细字段，完成后再进行组装添加
			resData.removeObject(detailsFlag);
			// 设置请求明细交易识别标识
			String tranID = identify.getTranID();
			if (tranID == null)
				tranID = "";
			tranID = tranID + "_Details";
			Identify detailsIdentify = IdentifyFactory
					.getInstance();
			detailsIdentify.setChannel(
					identify.getChannel());
			detailsIdentify.setTranID(tranID);
			// 明细数据组包
			detailsPackData.addArray(detailsFlag,
					detailsArray);
			if (status.equals(
					ServiceResultStatus.SUCCESS)) {
				detailsBytes = converter
						.pack(detailsPackData,
								detailsIdentify);
			} else {
				detailsBytes = converter.errpack(
						detailsPackData,
						detailsIdentify);
			}
			if (null != detailsBytes) {
				// 在8583报文情况下批量明细笔数字段自动维护
				if (null != packageType
						&& packageType.indexOf(
								GatewayIdentifierDefine._8583Flag) != -1) {
					// For 8583-type packages, batch_count is added only when it is absent.
					// Example: five records and no batch_count add "5"; an existing value is kept
					// even if it differs.
					Field batchNumField = resData
							.getField("batch_count");
					if (null == batchNumField) {
						String batchNum = String
								.valueOf(detailsArray
										.size());
						batchNumField = DataTools
								.getStringField(batchNum);
						resData.addField("batch_count",
								batchNumField);
					}
				}
				// The packed bytes go back as an image field under the same node name, which
				// replaces the removed Array.
				resData.addField(detailsFlag,
						DataTools.getImageField(
								detailsBytes));
			}
		} catch (ExEsbException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GatewayException(GatewayExceptionConfig.MODULE_DISPATCH,
					GatewayExceptionConfig.PACK_DETAILS,
					"[应用调度组件]明细数据组包异常",
					resData, e);
		}
		if (log.isInfoEnabled())
			log.info(
					"[应用调度组件]明细数据组包执行结束...");
		return resData;
	}

	/**
	 * 执行数据文件传输处理.
	 * @param data 数据包
	 * @return 《系统头》中的文件路径
	 */
	private String fileTransForm(
			CompositeData data) {
		// SYS_HEAD is read without a null check, so both callers depend on it being present. A
		// transfer runs only when FILE_PATH and FILE_MODE are both non-blank. The FILE_PATH value
		// is returned even when no transfer happens, so null means only that the field or its
		// value is absent.
		Field fileNameField = data
				.getStruct("SYS_HEAD")
				.getField("FILE_PATH");
		String fileName = null;
		Adapter tmpFileAdapter = fileAdapter;
		if (fileNameField != null) {
			fileName = fileNameField.strValue();
			if (fileName != null
					&& !fileName.trim().equals(
							"")) {
				Field fileModeField = data
						.getStruct("SYS_HEAD")
						.getField("FILE_MODE");
				if (fileModeField != null) {
					String fileMode = fileModeField
							.strValue();
					if (fileMode != null
							&& !fileMode.trim()
									.equals("")) {
						// The file name is passed to the adapter under the "filename" key, and the
						// direction is added below as "optype".
						Properties params = new Properties();
						params.setProperty(
								"filename",
								fileName);

						// 根据指定「文件适配器名称」读取文件
						Field fileAdapterNameField = data
								.getStruct(
										"SYS_HEAD")
								.getField(
										"FILE_ADAPTER");
						if (fileAdapterNameField != null) {
							String tmpFileAdapterName = fileAdapterNameField
									.strValue();
							if (tmpFileAdapterName != null
									&& !tmpFileAdapterName
											.trim()
											.equals("")) {
								// A non-blank FILE_ADAPTER selects an adapter component by name
								// for this message only; if the lookup throws, the default adapter
								// is used and a warning is logged.
								try {
									ComponentManager manager = ComponentManagerGetter
											.getManager();
									tmpFileAdapter = (Adapter) manager
											.getComponent(
													tmpFileAdapterName);
								} catch (Exception e) {
									tmpFileAdapter = fileAdapter;
									if (log.isWarnEnabled()) {
										log.warn(
												"Get FILE_ADAPTER Componment catch excetion, user default adapter:["
														+ fileAdapterName
														+ "]",
												e);
									}
								}
							}
						}

						// The mode is compared case-insensitively: TCPDOWNLOAD sends "GET" and
						// TCPUPLOAD sends "PUT". Any other mode makes no adapter call, and an
						// adapter failure propagates to the dispatch catch block.
						if (fileMode.equalsIgnoreCase(
								"TCPDOWNLOAD")) {
							params.setProperty(
									"optype",
									"GET");
							tmpFileAdapter
									.doComm(params);
						} else if (fileMode.equalsIgnoreCase(
								"TCPUPLOAD")) {
							params.setProperty(
									"optype",
									"PUT");
							tmpFileAdapter
									.doComm(params);
						}
					}
				}
			}
		}
		return fileName;
	}

	/**
	 * 
	 * 加载调度组件资源。
	 * <p>通过组件管理器，获取实际处理时所需要的各种处理组件，
	 * 将其根据配置名称获取对应的处理实例。
	 */
	private void componentsLoader() {
		// Double-checked locking on the volatile flag lets only the first caller look up the
		// components. The flag is written last, so a thread that reads it as true also sees every
		// field assigned before it, and if any lookup throws, the flag stays false and the next
		// dispatch retries.
		if (componentsIsLoad) {
			return;
		}
		synchronized (this) {
			if (componentsIsLoad) {
				return;
			}
			ComponentManager manager = ComponentManagerGetter
					.getManager();
			connoisseur = (TranConnoisseur) manager
					.getComponent(connoisseurName);
			converter = (MessageConverter) manager
					.getComponent(converterName);
			mappingHandler = (MappingHandler) manager
					.getComponent(
							mappingHandlerName);
			serviceExecutor = (ServiceExecutor) manager
					.getComponent(
							serviceExecutorName);
			sessionManager = (SessionManager) manager
					.getComponent(
							sessionManagerName);
			fileAdapter = (Adapter) manager
					.getComponent(fileAdapterName);
			componentsIsLoad = true;
		}
	}
}
