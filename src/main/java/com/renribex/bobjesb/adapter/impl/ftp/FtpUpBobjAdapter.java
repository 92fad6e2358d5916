/*
 * Uploads one local file to a fixed FTP directory and retries only the connection step. setConfig
 * caches every attribute at once, so it must run before doComm. doComm connects with a fresh
 * client, retrying up to resend extra times with a pause of interval seconds between tries. It
 * then sends the file in binary mode, optionally under a .temp name that is renamed once the
 * upload completes. The result is "0" after an upload and "2" when every connection attempt
 * failed; any upload error throws ExEsbException E708.
 */
package com.renribex.bobjesb.adapter.impl.ftp;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.data.CompositeData;
import com.renribex.bobjesb.exception.ExEsbException;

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

public class FtpUpBobjAdapter implements Adapter {

	private static Log log = LogFactory.getLog(FtpUpBobjAdapter.class);

	private AdapterConfig config;
	private String ip;
	private String port;
	private String user;
	private String password;
	private String local;
	private String dir;
	private String resend;
	private String interval;
	/**
	 * Only "true", in any letter case, turns on upload-then-rename; null or any other text uploads
	 * straight to the final name.
	 */
	private String isUseTempFile;


	public AdapterConfig getConfig() {
		return config;
	}

	public void setConfig(AdapterConfig config) {
		this.config = config;
		ip = this.config.getAttribute("ip");
		port = this.config.getAttribute("port");
		user = this.config.getAttribute("user");
		password = this.config.getAttribute("password");
		local = this.config.getAttribute("local");
		dir = this.config.getAttribute("dir");
		resend = this.config.getAttribute("resend");
		interval = this.config.getAttribute("interval");

		isUseTempFile = this.config.getAttribute("isUseTempFile");
	}

	@Override
	public Object doComm(Object files) {

		// interval is given in seconds, so "5" gives a 5000 ms wait.
		int inter = Integer.parseInt(this.interval)*1000;
		File file = (File)files;
		int retriesLeft = Integer.parseInt(this.resend);
		FTPClient ftpClient = new FTPClient();
		// retriesLeft starts at resend and the loop runs while it is zero or more. So resend "2"
		// allows three connection attempts, each failure followed by a wait, before "2" is
		// returned.
		while(retriesLeft>=0){
			try {
				if(!this.connectServer(ftpClient)){
					retriesLeft--;
					// wait before the next connection attempt
					synchronized (this) {
						this.wait(inter);
						continue;
					}
				}
				if(log.isDebugEnabled())
					log.debug("ftpclient = "+ ftpClient.toString() + "this.dir = " + this.dir
						+"local=== "+this.local);
				// Only the File's name is used; the content is read from the local directory under
				// that name.
				upFile(ftpClient, this.dir, this.local, file);
				this.closeConnect(ftpClient);
				return "0";

			} catch (Exception e) {
				e.printStackTrace();
				this.closeConnect(ftpClient);
				throw new ExEsbException("60", "E708", "FTP上传文件出错！", new CompositeData());
			}
		}

		return "2";
	}

	/**
	 * Uses a fixed GBK control encoding and a 120000 ms data timeout. A non-numeric port throws
	 * NumberFormatException, which is not caught here and ends doComm with E708.
	 */
	private boolean connectServer(FTPClient ftpClient) {
		boolean flag = true;
		try {
			ftpClient.setControlEncoding("GBK");
			ftpClient.setDefaultPort(Integer.parseInt(this.port));
			ftpClient.connect(this.ip);
			ftpClient.login(this.user, this.password);
			if(log.isDebugEnabled()){
				log.debug("Connected to " + this.ip + "]");
				log.debug("state[" + ftpClient.getReplyString() + "]");
			}

			int reply = ftpClient.getReplyCode();
			ftpClient.setDataTimeout(120000); // 设置FTP超时
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				if(log.isDebugEnabled()){
					log.debug("FTP server refused connection.");
				}
				flag = false;
			} else {
				flag = true;
			}
		} catch (SocketException e) {
			flag = false;
			e.printStackTrace();
			if(log.isDebugEnabled()){
				log.debug("登录ftp服务器 " + this.ip + " 失败,连接超时！");
			}
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
			if(log.isDebugEnabled()){
				log.debug("登录ftp服务器 " + this.ip + " 失败，FTP服务器无法打开！");
			}
		}
		if(log.isDebugEnabled()){
			log.debug("登陆ftp服务器成功"+this.ip);
		}
		return flag;
	}

	private void closeConnect(FTPClient ftpClient){
		if(log.isDebugEnabled())
			log.debug("关闭ftp服务器");
		try {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传文件
	 *
	 */
	public void upFile(FTPClient ftpClient,String path,String local,File file) throws Exception {
		FileInputStream in = null;
		boolean done;
		try {
			in = new FileInputStream(new File(local+File.separator+file.getName()));

			ftpClient.changeWorkingDirectory(path);
			// 按二进制传输，文件内容原样上传
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			if(isUseTempFile!=null&&"true".equalsIgnoreCase(isUseTempFile))
			{
				// The remote file keeps the .temp suffix until the upload finishes; the
				// short-circuit skips rename when storeFile already failed.
				done = ftpClient.storeFile(file.getName()+".temp", in);
				in.close();
				done = done && ftpClient.rename(file.getName()+".temp", file.getName());
			}else{
				done = ftpClient.storeFile(file.getName(), in);
				in.close();
			}
			if(!done){
				throw new IOException("FTP服务器未完成上传："+ftpClient.getReplyString());
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			if(log.isErrorEnabled()){
				log.error("要上传的文件为空！~");
			}

			throw e1;
		} catch (Exception e) {
			throw e;
		} finally {
			if(in!=null){
				in.close();
			}
		}
	}

}
