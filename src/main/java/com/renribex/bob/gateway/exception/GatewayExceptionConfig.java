/*
 * Holds the gateway's error vocabulary and builds the reply returned when a request fails. String
 * constants give two-character subsystem and module codes and four-character error codes grouped
 * by module. getMBSDExceptionRetData reads the request's SYS_HEAD, copies selected routing and
 * trace fields into a fresh header, fills in a date and time when the request lacks them, and
 * attaches the given code, message and status, returning a new CompositeData with only SYS_HEAD
 * and APP_HEAD.
 */
package com.renribex.bob.gateway.exception;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.renribex.bobjesb.exception.EsbExceptionConfig;
import com.renribex.bobjesb.util.DataTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GatewayExceptionConfig extends EsbExceptionConfig {

    private static Log log = LogFactory.getLog(GatewayExceptionConfig.class);
    

    
    private static final long serialVersionUID = 1L;
    
    /**
     * Subsystem codes are G followed by one character: G0 for the gateway as a whole, G1 to G8 for
     * the named variants, and GF when the subsystem is not known.
     */
    public static final String SUBSYS_Gateway = "G0";
	public static final String SUBSYS_BJGateway = "G1";
	public static final String SUBSYS_SHGateway = "G2";
	public static final String SUBSYS_TJGateway = "G3";
	public static final String SUBSYS_XAGateway = "G4";
	public static final String SUBSYS_CSGateway = "G5";
	public static final String SUBSYS_NJGateway = "G6";
	public static final String SUBSYS_SZGateway = "G7";
	public static final String SUBSYS_JNGateway = "G8";
	public static final String SUBSYS_UNKOWN = "GF";

	
	/**
	 * Outside the Common group, the first character of each module code matches the second
	 * character of that module's error codes, so MODULE_ADAPTER 70 pairs with ADAPTER_* codes G701
	 * to G710, and MODULE_UNKOWN FF with UNKOWN_ERROR GFFF; Common errors instead use G0xx while
	 * MODULE_COMMON is 10.
	 */
	public static final String MODULE_COMMON = "10";
	public static final String MODULE_CONNECTOR = "20";
	public static final String MODULE_CONVERT = "30";
	public static final String MODULE_IDENTIFY = "40";
	public static final String MODULE_MAPPING = "50";
	public static final String MODULE_SERVICE = "60";
	public static final String MODULE_ADAPTER = "70";
	public static final String MODULE_DISPATCH = "80";
	public static final String MODULE_TRANSLOG = "90";
	public static final String MODULE_MONITOR = "A0";
	public static final String MODULE_ROUTER = "B0";
	public static final String MODULE_SECURITY = "C0";
	public static final String MODULE_UNKOWN = "FF";
	
	//Common
	public static final String COMMON_INVALID_REQ_DATA="G001";
	public static final String COMMON_NULL_RES_DATA="G002";
	public static final String COMMON_DISPATCH_EXCEPTION="G003";
	public static final String COMMON_TOKEN_FAILED="G004";
	public static final String COMMON_SERVER_FAILED="G005";
	public static final String COMMON_SERVICE="G006";
	public static final String COMMON_INVALID_RES_DATA="G007";
	public static final String COMMON_DATA_EXCEEDED="G008";
	public static final String COMMON_FILE_NOT_FOUND="G021";
	public static final String COMMON_FILE_READ="G022";
	public static final String COMMON_FILE_WRITE="G023";
	
	//Connector
	public static final String CONNECTOR_CONFIG_FAILED = "G201";
	public static final String CONNECTOR_DATA_NULL = "G202";
	public static final String CONNECTOR_EXCEPTION = "G203";
	
	//Convert
	//Pack
	public static final String PACK_ERROR = "G301";
	public static final String PACK_CONFIG_ERROR = "G302";
	public static final String PACK_CONFIG_NULL = "G303";
	public static final String PACK_NULL = "G304";
	public static final String PACK_GZIPCompression = "G305";
	public static final String PACK_FIELD_NOT_FOUND = "G306";
	public static final String PACK_SchemaValidator = "G307";
	public static final String PACK_operationSign = "G308";
	public static final String PACK_transportSign = "G309";
	public static final String PACK_DETAILS = "G30A";
	//Unpack
	public static final String UNPACK_ERROR = "G311";
	public static final String UNPACK_CONFIG_ERROR = "G312";
	public static final String UNPACK_CONFIG_NULL = "G313";
	public static final String UNPACK_ERRUNCODING = "G314";
	public static final String UNPACK_NULL ="G315";
	public static final String UNPACK_FIELD_NOT_FOUND = "G316";
	public static final String UNPACK_SchemaValidator = "G317";
	public static final String UNPACK_operationCheckSign = "G318";
	public static final String UNPACK_transportCheckSign = "G319";
	public static final String UNPACK_DATA_OUTLIMIT = "G31A";
	public static final String UNPACK_DETAILS = "G331";
	public static final String UNPACK_DETAILS_ZERO = "G332";
	public static final String UNPACK_DETAILS_NULL = "G333";
	public static final String UNPACK_DETAILS_ERRFORMAT = "G334";
	public static final String UNPACK_DETAILS_ERRUNCODING = "G335";
	public static final String UNPACK_GZIPDecompression = "G350";
	
	//Identify
	public static final String IDENTIFY_FAILED = "G401";
	public static final String IDENTIFY_CONFIG_FAILED = "G402";
	
	//Mapping 
	public static final String MAPPING_REQ_FAILED = "G501";
	public static final String MAPPING_RES_FAILED = "G502";
	
	//Service
	public static final String SERVICE_ERROR = "G601";
	public static final String SERVICE_CONFIG = "G602";
	public static final String BUSINESS_SERVICE = "G621";
	
	//Adapter
	public static final String ADAPTER_UNKOWN_HOST="G701";
	public static final String ADAPTER_CONFIG="G702";
	public static final String ADAPTER_COMM="G703";
	public static final String ADAPTER_IO="G704";
	public static final String ADAPTER_ENCODING="G705";
	public static final String ADAPTER_FORMAT="G706";
	public static final String ADAPTER_LENGTH="G707";
	public static final String ADAPTER_FIELD_NOT_FOUND="G708";
	public static final String ADAPTER_FIELDVALUE_ISNULL="G709";
	public static final String ADAPTER_TIME_OUT="G70A";
	public static final String ADAPTER_FIELNOT_ESXIT="G710";
	
	//Dispatch
	public static final String DISPATCH_ERROR = "G801";//调度服务组件异常
	public static final String DISPATCH_CONFIG = "G802";//配置异常
	public static final String DISPATCH_INIT = "G803";//初始化异常
	public static final String DISPATCH_FIELD_NOT_FOUND = "G804";//字段未找到
	public static final String DISPATCH_FIELDVALUE_ISNULL = "G805";//字段值为空
	public static final String DISPATCH_NULL = "G806";//地址和类路径为空
	public static final String DISPATCH_DATATYPE = "G807";//数据类型不合法
	
	//TransLog
	public static final String TRANSLOG_ERROR = "G901";
	
	//Monitor
	public static final String MONITOR_ERROR = "GA01";
	
	//Router
	public static final String ROUTER_ERROR = "GB01";
		
	//Security
	public static final String SECURITY_ERROR = "GC01";
	public static final String SECURITY_CONFIG = "GC02";
	public static final String SECURITY_INIT = "GC03";
	public static final String SECURITY_RELEASE_RESOURCE = "GC04";
	public static final String SECURITY_SHA1Digest = "GC10";
	public static final String SECURITY_W3CC14N = "GC11";
	public static final String SECURITY_BASE64ENCODE = "GC12";
	public static final String SECURITY_BASE64DECODE = "GC13";
	public static final String SECURITY_SchemaValidator = "GC14";
	
	//ALL
	public static final String UNKOWN_ERROR = "GFFF";
	
	/**
	 * Builds the standard error reply for a failed request from its message data plus a return
	 * code, message and status; data must not be null, because its contains method is called
	 * before anything else.
	 */
	public static CompositeData getMBSDExceptionRetData(
			String code,String msg,String status,
			CompositeData data, String SERVICE_CODE) {
		CompositeData retData = new CompositeData();
		// When the request has no SYS_HEAD, an empty one is added to the caller's data object
		// itself, so the field checks below have a struct to test, and the request keeps that
		// added header after the call.
		if (!data.contains("SYS_HEAD")) {
			data.addStruct("SYS_HEAD", new CompositeData());
		}
		CompositeData syshead = data.getStruct("SYS_HEAD");
		CompositeData apphead = data.getStruct("APP_HEAD");
		// tempsyshead becomes the reply's SYS_HEAD; each field copied into it is re-wrapped with
		// DataTools.getStringField from the source field's strValue, so the reply carries string
		// fields.
		CompositeData tempsyshead = new CompositeData();
		CompositeData ret = new CompositeData();
		// One Calendar instance supplies both the default TRAN_DATE and TRAN_TIMESTAMP, so when
		// both are missing they describe the same instant.
		Calendar c = Calendar.getInstance();
		// These routing and trace fields are copied only when present; an absent one is simply
		// left out of the reply, with no default.
		if (syshead.contains("BRANCH_ID")) {
			tempsyshead.addField("BRANCH_ID", 
				DataTools.getStringField(syshead.getField("BRANCH_ID").strValue()));
		}
		if (syshead.contains("SOURCE_BRANCH_NO")) {
			tempsyshead.addField("SOURCE_BRANCH_NO", 
				DataTools.getStringField(syshead.getField("SOURCE_BRANCH_NO").strValue()));
		}
		
		if (syshead.contains("DEST_BRANCH_NO")) {
			tempsyshead.addField("DEST_BRANCH_NO", 
				DataTools.getStringField(syshead.getField("DEST_BRANCH_NO").strValue()));
		}
		if (syshead.contains("MESSAGE_CODE")) {
			tempsyshead.addField("MESSAGE_CODE", 
				DataTools.getStringField(syshead.getField("MESSAGE_CODE").strValue()));
		}
		if (syshead.contains("SEQ_NO")) {
			tempsyshead.addField("SEQ_NO", 
				DataTools.getStringField(syshead.getField("SEQ_NO").strValue()));
		}
		
		if (syshead.contains("SERVICE_CODE")) {
			tempsyshead.addField("SERVICE_CODE", 
				DataTools.getStringField(syshead.getField("SERVICE_CODE").strValue()));
		}
		if (syshead.contains("FILE_PATH")) {
			tempsyshead.addField("FILE_PATH", 
				DataTools.getStringField(syshead.getField("FILE_PATH").strValue()));
		}
		if (syshead.contains("TRAN_DATE")) {
			tempsyshead.addField("TRAN_DATE", 
				DataTools.getStringField(syshead.getField("TRAN_DATE").strValue()));
		} else
		{
			// A request without TRAN_DATE gets the current local date as eight digits: year,
			// month, day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String trandate = sdf.format(c.getTime());
			tempsyshead.addField("TRAN_DATE", DataTools.getStringField(trandate));
		}
		if (syshead.contains("TRAN_TIMESTAMP")) {
			tempsyshead.addField("TRAN_TIMESTAMP", 
				DataTools.getStringField(syshead.getField("TRAN_TIMESTAMP").strValue()));
		} else
		{
			// The default timestamp is local time to the millisecond with no separators, so
			// 14:05:09.123 becomes 140509123.
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");
			String tranTimestamp = sdf.format(c.getTime());
			tempsyshead.addField("TRAN_TIMESTAMP", DataTools.getStringField(tranTimestamp));
		}
		
		// RET is an array holding exactly one struct, whose RET_CODE and RET_MSG come from the
		// code and msg arguments.
		Array array = new Array();
		CompositeData _ret = new CompositeData();
		array.addStruct(_ret);
		_ret.addField("RET_CODE", DataTools.getStringField(code));
		_ret.addField("RET_MSG", DataTools.getStringField(msg));
		tempsyshead.addArray("RET", array);
		
		// RET_STATUS always comes from the status argument; a RET_STATUS in the request only
		// decides how MESSAGE_TYPE is set below.
		tempsyshead.addField("RET_STATUS", DataTools.getStringField(status));
		// 请求报文已带返回状态时，报文类型加10作为应答类型
		if (syshead.contains("MESSAGE_TYPE")) {
			// Without a request RET_STATUS the type is echoed unchanged; when the request carries
			// no MESSAGE_TYPE at all, the reply has none.
			if (!syshead.contains("RET_STATUS")) {
				tempsyshead.addField("MESSAGE_TYPE",
									DataTools.getStringField(syshead.getField("MESSAGE_TYPE").strValue()));
			} else {
				// MESSAGE_TYPE must parse as a decimal int here, or Integer.parseInt throws
				// NumberFormatException out of this method; for example 1200 becomes 1210.
				String messageType = syshead.getField("MESSAGE_TYPE").strValue();
				tempsyshead.addField("MESSAGE_TYPE",
									DataTools.getStringField(String.valueOf(Integer.parseInt(messageType) + 10)));
			}
		}
		
		retData.addStruct("SYS_HEAD", tempsyshead);
		
		// APP_HEAD in the reply is always a new empty struct; nothing from the request's APP_HEAD
		// is carried over, and no body is added.
		retData.addStruct("APP_HEAD", new CompositeData());
		return retData;
	}
}
