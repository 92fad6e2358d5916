/*
 * Downloads matching files from an FTP server into a local directory and reports the outcome as a
 * string code. doComm reloads the connection settings from the stored config on every call and
 * opens a fresh client. It lists names under dir plus the request text, keeps those containing
 * FDC0 and the request's last six characters, then fetches each one in binary mode. The codes are
 * "0" when downloaded, "1" when connecting or login failed and "2" when nothing matched; listing
 * or transfer errors surface as ExEsbException E708.
 */
package com.renribex.bobjesb.adapter.impl.ftp;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.data.CompositeData;
import com.renribex.bobjesb.exception.ExEsbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpDownBobjAdapter implements Adapter {

	private static Log log = LogFactory.getLog(FtpDownBobjAdapter.class);

	/**
	 * Must be set through setConfig before doComm, because doComm re-reads every attribute from it
	 * on each call.
	 */
	private AdapterConfig config;

	private String ip;

	private String port;

	private String user;

	private String password;

	private String dir;

	private String locale;

	private String encoding;

	private String timeout;

	private static final String ADDRESS = "address";

	private static final String COMMPORT = "commport";

	private static final String USER = "user";

	private static final String PASSWORD = "password";

	private static final String DIR = "dir";

	private static final String LOCALE = "locale";

	private static final String ENCODING = "encoding";

	private static final String TIMEOUT = "timeout";

	public void setConfig(AdapterConfig config)
	{
		this.config = config;
	}

	public AdapterConfig getConfig()
	{
		return config;
	}

	public void init(AdapterConfig config)
	{
		ip = config.getAttribute(ADDRESS);
		port = config.getAttribute(COMMPORT);
		user = config.getAttribute(USER);
		password = config.getAttribute(PASSWORD);
		dir = config.getAttribute(DIR);
		locale = config.getAttribute(LOCALE);
		encoding = config.getAttribute(ENCODING);
		timeout = config.getAttribute(TIMEOUT);
	}

	public Object doComm(Object request)
	{
		init(config);
		String flag = "0";
		// The request's string form is both the remote subdirectory name and, through its last six
		// characters, the file-name filter; a null request becomes the text "null".
		String filenames = String.valueOf(request);

		log.debug("得到下载文件夹名是："+filenames);
		// Joined with the local File.separator, so on a Unix-like host, dir "/out" and request
		// "B123456" give "/out/B123456".
		String ftppath = dir + File.separator+filenames;
		FTPClient ftpClient = new FTPClient();
		if (connectServer(ftpClient))
		{
			try {
				log.debug("ftpClient ==== "+ftpClient);

				List<String> files = getFileList(ftppath, filenames,ftpClient);



				String localpath = locale;
				File localdir = new File(localpath);
				// mkdir creates only the last directory level, so the parent of locale has to
				// exist already.
				if (!localdir.exists())
					localdir.mkdir();


				if (log.isInfoEnabled())
					log.info(new StringBuffer("远端目录[").append(dir)
							.append("], 匹配到文件数[").append(files.size()).append(
									"], 本地目录为[").append(localpath).append("]").toString());

				// 没有匹配的文件时同样关闭连接后返回
				if(files.size()==0){
					flag = "2";
					closeConnect(ftpClient);
					return flag;
				}
				// Each name is cut to its last path segment before download, because listNames may
				// return names prefixed with the directory.
				for (int i = 0; i < files.size(); i++) {
					String filename = files.get(i);

					filename = trim(filename);
					log.debug("filename ======== "+filename);
					downFile(ftppath, filename, localpath, ftpClient);
				}

			} catch (Exception e) {
				// Errors from listing or downloading, including their own ExEsbException E704, are
				// replaced here by E708 after the connection is closed.
				closeConnect(ftpClient);
				throw new ExEsbException("60", "E708", "FTP获取文件出错！", new CompositeData());

			}
		} else {
			flag = "1";
		}

		// closeConnect prints and swallows any error from logout or disconnect, so it also runs
		// here after a failed connect.
		closeConnect(ftpClient);
		return flag;

	}

	/**
	 * Sets the encoding and port, connects and logs in, then tests the reply code of the last
	 * command, the login, for positive completion; on a refusal it disconnects and returns false.
	 * Port or timeout text that cannot be parsed is caught by the general handler and also gives
	 * false.
	 */
	private boolean connectServer(FTPClient ftpClient){
		boolean flag = true;
		try {
			ftpClient.setControlEncoding(encoding);
			ftpClient.setDefaultPort(Integer.parseInt(port));
			ftpClient.connect(ip);
			ftpClient.login(user, password);
			if (log.isDebugEnabled()) {
				log.debug("Connected to " + ip + "]");
				log.debug("state[" + ftpClient.getReplyString() + "]");
			}
			int reply = ftpClient.getReplyCode();
			ftpClient.setDataTimeout(Integer.parseInt(timeout));
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				if (log.isDebugEnabled()) {
					log.debug("FTP server refused connection.");
				}
				flag = false;
			}
		} catch (SocketException e) {
			flag = false;
			e.printStackTrace();
			if (log.isErrorEnabled())
				log.error("登录ftp服务器 " + ip + " 失败,连接超时！");
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
			if (log.isErrorEnabled())
				log.error("登录ftp服务器 " + ip + " 失败，FTP服务器无法打开！");
		}catch (Exception e) {
			flag = false;
			if (log.isErrorEnabled())
				log.error("连接FTP服务器出错！");
		}
		if (log.isDebugEnabled())
			log.debug("登陆ftp服务器成功" + ip);
		return flag;
	}


	private void closeConnect(FTPClient ftpClient){
		if (log.isDebugEnabled()){
			log.debug("关闭ftp服务器");
		}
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
	 * Changes to remotePath, lists it and retrieves only the entry whose name equals fileName,
	 * overwriting any local file with that name. An incomplete retrieval deletes the partial local
	 * file, and any IOException becomes ExEsbException E704.
	 */
	private void downFile(String remotePath, String fileName,
			String localPath, FTPClient ftpClient)  {

		try {
			ftpClient.changeWorkingDirectory(remotePath);
			// 按二进制传输，文件内容原样下载
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			FTPFile[] fs = ftpClient.listFiles();

			for (FTPFile ff : fs) {
				if (ff.getName().equals(fileName)) {
					File localFile = new File(localPath+ File.separator+ ff.getName());
					FileOutputStream out = new FileOutputStream(localFile);
					boolean done;
					try {
						done = ftpClient.retrieveFile(ff.getName(), out);
					} finally {
						out.close();
					}
					// 服务器未完成下载时删除不完整的本地文件
					if (!done) {
						localFile.delete();
						throw new IOException("FTP服务器未完成下载："+ftpClient.getReplyString());
					}
				}
			}




		} catch (IOException e) {

			e.printStackTrace();

			if (log.isErrorEnabled())
			log.error("文件下载失败！");
			throw new ExEsbException("60", "E704", "FTP下载文件出错！", new CompositeData());
		}
	}

	/**
	 * Keeps names containing both FDC0 and the last six characters of tran_data; for example, with
	 * "BATCH123456" it keeps "FDC0_123456.dat" and drops "FDC1_123456.dat". A tran_data shorter
	 * than six characters makes substring throw StringIndexOutOfBoundsException, and listing
	 * failures become E704.
	 */
	private List<String> getFileList(String remotePath, String tran_data,FTPClient client) {

		String lists[] = null;
		try {
			lists = client.listNames(remotePath);
			log.debug("filename-lists : "+lists.length);
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("获取远端文件列表时出现IO异常", e);
			throw new ExEsbException("60", "E704", "获取远端文件列表时出现IO异常！", new CompositeData());
		}

		List<String> reLists = new ArrayList<String>();

		for (String filename : lists) {
			boolean isFdc0File = (filename.indexOf("FDC0") != -1);
			boolean matchesTranData = filename.contains(tran_data.substring(tran_data.length() - 6));

			if (isFdc0File && matchesTranData) {
				reLists.add(filename);
			}
		}

		if (log.isDebugEnabled()) {
			StringBuffer bu = new StringBuffer();
			for (String file : reLists) {
				bu.append(file).append(";");
			}

			log.debug("获取到远端路径[" + remotePath + "]下文件\n" + bu.toString());
		}

		return reLists;
	}


	/**
	 * Drops everything up to and including the last forward slash, so "out/a/FDC0_1.txt" becomes
	 * "FDC0_1.txt"; names without a slash come back unchanged.
	 */
	public static String trim(String filePath) {
		StringBuffer sb = new StringBuffer(filePath);
		if (sb.indexOf("/") != -1) {
			int i = sb.lastIndexOf("/");
			sb.replace(0, i + 1, "");
		}
		return sb.toString();
	}
}
