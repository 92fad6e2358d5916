/*
 * Collects string constants used as keys, flag values and defaults: packet and detail flags,
 * converter and adapter names, byte-size and session keys, file-transfer modes and operations, and
 * an 8583 marker. Every field is public, static and final with a literal value, so each is a
 * compile-time constant copied into the classes that use it, and changing a value means
 * recompiling those classes too.
 */
package com.renribex.bob.gateway.utils;

public class GatewayIdentifierDefine {

	public static final String isFirstPackage = "isFirstPackage";
	public static final String detailsFlag = "detailsFlag";
	public static final String provider = "provider";
	public static final String none = "none";

	public static final String CDXML = "CDXML";
	public static final String reqByte = "reqByte";

	public static final String GateWayFATALERROR = "0000000017GateWayFATALERROR";

	public static final String DetailsSuffix = "_Details";

	public static final String DefaultConvert = "Convert";
	public static final String converterName = "converterName";

	public static final String adapterName = "adapterName";

	public static final String maxByte = "maxByte";
	public static final String session = "session";

	/**
	 * One comma-separated string of seven system names, not an array or list.
	 */
	public static final String MBSDSYSTEM = "MBSD,SmartBranch,Branch,DataExchange,SmartTeller,FrontTeller,SVR_BRANCH";
	public static final String fileAdapter = "fileAdapter";
	public static final String DefaultFileAdapterName = "MBSDFileAdapter";
	public static final String DefaultfileMode = "NAS";
	public static final String FILE_MODE = "FILE_MODE";
	public static final String FILE_ADAPTER = "FILE_ADAPTER";
	public static final String FileModeTCPUpload = "TCPUPLOAD";
	public static final String FileModeTCPDownLoad = "TCPDOWNLOAD";

	public static final String FileOptype = "optype";
	public static final String filename = "filename";
	public static final String FileGET = "GET";
	public static final String FilePUT = "PUT";

	public static final String _8583Flag = "8583";
}
