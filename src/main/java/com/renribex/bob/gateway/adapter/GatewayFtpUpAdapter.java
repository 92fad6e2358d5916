/*
 * Uploads one local file to a configured FTP directory, retrying the connection a configured
 * number of times, and answers with a response built from the request's headers. setConfig loads
 * every setting. doComm resolves the file name and loops over connectServer attempts, then calls
 * upFile and closeConnect once a connection succeeds. Only connection failures are retried; any
 * exception ends the call at once. generateResponseHeader and generateBranchResponseHeader produce
 * the 0000/S or E999/F reply.
 */
package com.renribex.bob.gateway.adapter;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bobjesb.exception.ExEsbException;
import com.renribex.bobjesb.util.DataTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 用于进行ftp的上传
 * 
 */
public class GatewayFtpUpAdapter implements Adapter {

	private static Log log = LogFactory.getLog(GatewayFtpUpAdapter.class);

	/*
	 * 本适配器的配置
	 */
	private AdapterConfig config;

	/*
	 * ftp的ip
	 */
	private String ip;

	/*
	 * ftp的端口
	 */
	private String port;

	/*
	 * ftp的用户名
	 */
	private String user;

	/*
	 * ftp登陆的密码
	 */
	private String password;

	/*
	 * 要上传的文件所在本地目录
	 */
	private String local;

	/*
	 * 要上传到这个路径下
	 */
	private String dir;

	/*
	 * 重发次数
	 */
	private String resend;

	/*
	 * 重发时间间隔
	 */
	private String interval;
	
	/*
	 * 是否先以临时文件上传再改名
	 */
	private String isUseTempFile;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dc.eai.adapter.Adapter#doComm(java.lang.Object)
	 */
	public Object doComm(Object request) {

		// 往ftp里面传输

		// 间隔时间ms

		int inter = Integer.parseInt(this.interval) * 1000;

		// The request must be a CompositeData; the interval above is configured in seconds and
		// turned into milliseconds.
		CompositeData cd = (CompositeData) request;
		CompositeData resdata = new CompositeData();

		// A top-level FILE_NAME field takes priority; otherwise SYS_HEAD FILE_PATH is used, and a
		// missing one becomes "".
		String filename = null;

		// in msgParam
		if (cd.contains("FILE_NAME"))
			filename = cd.getField("FILE_NAME").strValue();
		// in msg head
		else {
			Field field = cd.getStruct("SYS_HEAD").getField("FILE_PATH");

			if (null == field) {
				filename = "";
			} else {
				filename = field.strValue();
			}

		}

		if (log.isDebugEnabled()) {
			log.debug("FILE_PATH ===== " + filename);
		}

		// Only the last path element is used by upFile, which reads the file from the configured
		// local directory.
		File file = new File(filename);

		// resend counts retries. With resend 2 the loop makes up to 3 connection attempts and
		// waits the interval after each failure, including the last.
		int retriesLeft = Integer.parseInt(this.resend);

		FTPClient ftpClient = new FTPClient();

		while (retriesLeft >= 0) {

			try {
				// 连接ftp服务器
				if (!connectServer(ftpClient)) {
					// 登陆ftp服务器失败，等待间隔后重试
					retriesLeft--;
					// wait needs the object's monitor, so it runs inside synchronized; it pauses
					// for inter milliseconds unless notified earlier.
					synchronized (this) {
						this.wait(inter);
					}
				}
				else {
					// 往ftp服务器传送文件
					if (log.isDebugEnabled()) {
						log.debug("ftpclient = " + ftpClient.toString()
								+ "this.dir = " + this.dir + "local=== "
								+ this.local);
					}
					// The same FTPClient instance is used on every attempt.
					this.upFile(ftpClient, this.dir, this.local, file);
					// 上传后关闭
					this.closeConnect(ftpClient);
					resdata = this.generateResponseHeader(cd, "0000",
							"FTP文件成功", "S");
					resdata = this.generateBranchResponseHeader(resdata);
					return resdata;

				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("FTP上传文件出错：", e);
				}
				// Upload failures, an interrupted wait, or an unparsable port all end here without
				// another attempt, giving E708.
				this.closeConnect(ftpClient);
				throw new ExEsbException("60", "E708", "FTP上传文件出错！", new CompositeData());
			}
		}
		// Reached only when every connection attempt failed.
		resdata = this.generateResponseHeader(cd, "E999", "FTP文件失败", "F");
		resdata = this.generateBranchResponseHeader(resdata);
		return resdata;
	}

	public AdapterConfig getConfig() {

		return this.config;
	}

	/**
	 * Reads all attributes at once, so it must run before doComm; resend and interval are parsed
	 * on each request.
	 */
	public void setConfig(AdapterConfig config) {

		this.config = config;

		this.ip = this.config.getAttribute("address");

		this.port = this.config.getAttribute("commport");

		this.user = this.config.getAttribute("user");

		this.password = this.config.getAttribute("password");

		this.local = this.config.getAttribute("locale");

		this.dir = this.config.getAttribute("dir");

		this.resend = this.config.getAttribute("resend");

		this.interval = this.config.getAttribute("interval");
		
		this.isUseTempFile = this.config.getAttribute("isUseTempFile");

	}

	/**
	 * 连接到ftp服务器
	 * 
	 * @param ftpClient
	 *            ftp客户端
	 * @return 是否连接成功
	 */
	private boolean connectServer(FTPClient ftpClient) {

		// Success depends on the reply code read after login. Only socket and I/O errors are
		// caught here, so other failures propagate to doComm.
		boolean flag = true;

		try {

			// The control encoding is fixed here rather than configured.
			ftpClient.setControlEncoding("GBK");

			ftpClient.setDefaultPort(Integer.parseInt(port));

			ftpClient.connect(ip);

			ftpClient.login(user, password);

			if (log.isDebugEnabled()) {
				log.debug("Connected to " + this.ip + "]");
				log.debug("state[" + ftpClient.getReplyString() + "]");
			}

			/**
			 * 连接ftp服务器获取回复应答码
			 */
			int reply = ftpClient.getReplyCode();

			// Data connections time out after 120000 ms, which is two minutes.
			ftpClient.setDataTimeout(120000);

			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				if (log.isDebugEnabled()) {
					log.debug("FTP server refused connection.");
				}
				flag = false;
			} else {
				flag = true;
			}

		} catch (SocketException e) {
			flag = false;
			if (log.isErrorEnabled()) {
				log.error("登录ftp服务器 " + this.ip + " 失败,连接超时！", e);
			}
		} catch (IOException e) {
			flag = false;
			if (log.isErrorEnabled()) {
				log.error("登录ftp服务器 " + this.ip + " 失败，FTP服务器无法打开！", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("登陆ftp服务器成功" + this.ip);
		}
		return flag;
	}

	/**
	 * 关闭FTP连接,释放资源
	 * 
	 * @param ftpClient
	 */
	private void closeConnect(FTPClient ftpClient) {
		if (log.isDebugEnabled()) {
			log.debug("关闭ftp服务器");
		}
		// Errors are logged and swallowed, so a failed or already closed connection can be closed
		// again.
		try {

			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}

		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("关闭ftp连接失败", e);
			}
		}
	}

	/**
	 * The local file is opened first, so a missing file fails before the remote directory is
	 * touched. Any failure is rethrown to doComm.
	 */
	public void upFile(FTPClient ftpClient, String path, String local,
			File file) throws Exception {

		FileInputStream in = null;
		boolean done;
		try {

			in = new FileInputStream(new File(local
					+ File.separator + file.getName()));

			// 转到指定上传目录
			ftpClient.changeWorkingDirectory(path);
			// 按二进制传输，文件内容原样上传
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			// In temp mode the data is stored as name.temp and then renamed, so the final name
			// only appears after a complete transfer. A failed store skips the rename.
			if(isUseTempFile != null && "true".equalsIgnoreCase(isUseTempFile)) {
				done = ftpClient.storeFile(file.getName() + ".temp", in);
				in.close();
				done = done && ftpClient.rename(file.getName() + ".temp", file.getName());
			} else {
				done = ftpClient.storeFile(file.getName(), in);
				in.close();
			}
			// A refused store or rename is turned into an IOException carrying the server's reply
			// text.
			if (!done) {
				throw new IOException("FTP服务器未完成上传：" + ftpClient.getReplyString());
			}

		} catch (FileNotFoundException e1) {
			if (log.isErrorEnabled()) {
				log.error("要上传的文件为空！~", e1);
			}
			throw e1;
		} catch (Exception e) {
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}

	}

	/**
	 * Changes the given object in place, removing request-only fields from SYS_HEAD; SYS_HEAD must
	 * be present.
	 */
	public static CompositeData generateBranchResponseHeader(CompositeData reqCD) {

		// 修改交易响应的SYS_HEAD
		reqCD.getStruct("SYS_HEAD").removeObject("MODULE_ID");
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

		log.debug("reqCD END ==" + reqCD);

		return reqCD;

	}

	/**
	 * Deep-copies whichever headers exist, adds 10 to an integer MESSAGE_TYPE, and adds a
	 * one-entry RET array holding code and msg, plus RET_STATUS. The request must carry SYS_HEAD.
	 */
	public static CompositeData generateResponseHeader(CompositeData request,
			String code, String msg, String status) {
		CompositeData newRequest = new CompositeData();

		CompositeData oriSysHead = request.getStruct("SYS_HEAD");

		if (oriSysHead != null) {
			CompositeData sysHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriSysHead, sysHead);
			newRequest.addStruct("SYS_HEAD", sysHead);
			Field messageType = sysHead.getField("MESSAGE_TYPE");
			if (messageType != null)
				messageType.setValue(String.valueOf(Integer.parseInt(messageType.strValue())+10)); 
		}

		CompositeData oriAppHead = request.getStruct("APP_HEAD");
		if (oriAppHead != null) {
			CompositeData appHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriAppHead, appHead);
			newRequest.addStruct("APP_HEAD", appHead);
		}

		CompositeData oriLocalHead = request.getStruct("LOCAL_HEAD");
		if (oriLocalHead != null) {
			CompositeData localHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriLocalHead, localHead);
			newRequest.addStruct("LOCAL_HEAD", localHead);
		}

		Array array = new Array();
		CompositeData ret = new CompositeData();
		array.addStruct(ret);
		ret.addField("RET_CODE", DataTools.getStringField(code));
		ret.addField("RET_MSG", DataTools.getStringField(msg));

		newRequest.getStruct("SYS_HEAD").addArray("RET", array);
		newRequest.getStruct("SYS_HEAD").addField("RET_STATUS",
				DataTools.getStringField(status));

		return newRequest;
	}

}
