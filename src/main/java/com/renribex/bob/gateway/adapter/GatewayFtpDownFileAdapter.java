/*
 * Downloads one or more files named in a request from an FTP server into a local directory, passes
 * each downloaded file on to another adapter, and answers with a response built from the request's
 * headers. doComm reloads its settings from the stored config, connects with connectServer, and
 * calls downFile once per colon-separated name. It then closes the connection with closeConnect
 * before any forwarding starts. Per-file results go into the map field, which the forwarding step
 * reads back. generateResponseHeader and generateBranchResponseHeader turn the overall result into
 * RET_CODE, RET_MSG and RET_STATUS inside SYS_HEAD.
 */
package com.renribex.bob.gateway.adapter;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.component.ComponentManager;
import com.dc.eai.component.ComponentManagerGetter;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bobjesb.exception.ExEsbException;
import com.renribex.bobjesb.util.DataTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP下载文件信息适配器
 */
public class GatewayFtpDownFileAdapter implements Adapter {

	/* 
	 * 日志
	 */
	private static Log log = LogFactory.getLog(GatewayFtpDownFileAdapter.class);
	
	/*
	 * 适配器的配置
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
	 * ftp文件所在远程目录
	 */
	private String dir;
	
	/*
	 * 下载文件到本地路径
	 */
	private String locale;

	/*
	 * 指定的ftp编码
	 */
	private String encoding;
	
	/*
	 * 设置socket超时时间
	 */
	private String timeout;

	/**
	 * 处理完FTP文件后，上送的适配器
	 */
	private String adapter;
	
	/*
	 * 每个文件的下载结果
	 */
	private Map<String, String> map;
	
	/*
	 * 配置xml中常量key
	 */
	private static final String ADDRESS = "address";
	/**
	 * COMMPORT must hold an integer; if it does not parse, connectServer catches the error and
	 * reports a failed connection.
	 */
	private static final String COMMPORT = "commport";
	private static final String USER = "user";
	private static final String PASSWORD = "password";

	private static final String DIR = "dir";
	private static final String LOCALE = "locale";
	private static final String ENCODING = "encoding";
	/**
	 * TIMEOUT is parsed as an integer and passed to setDataTimeout, which counts milliseconds.
	 */
	private static final String TIMEOUT = "timeout";	
	/**
	 * ADAPTER names the component that receives each downloaded file; if it is absent or empty,
	 * forwarding is skipped.
	 */
	private static final String ADAPTER = "adapter";
	
	
	/**
	 * Only stores the config; the attribute values are copied into fields by init.
	 */
	public void setConfig(AdapterConfig config) {
		this.config = config;
	}

	public AdapterConfig getConfig() {
		return this.config;
	}

	/**
	 * Copies every attribute into its field; doComm calls this at the start of each request, so
	 * attribute changes take effect on the next call.
	 */
	public void init(AdapterConfig config) {
		this.ip = config.getAttribute(ADDRESS);
		this.port = config.getAttribute(COMMPORT);
		this.user = config.getAttribute(USER);
		this.password = config.getAttribute(PASSWORD);
		this.dir = config.getAttribute(DIR);
		this.locale = config.getAttribute(LOCALE);
		this.encoding = config.getAttribute(ENCODING);
	    this.timeout = config.getAttribute(TIMEOUT);
		this.adapter = config.getAttribute(ADAPTER);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.dc.eai.adapter.Adapter#doComm(java.lang.Object)
	 */
	public Object doComm(Object request) {
		
		// setConfig must have run before the first request, or there is no config to read.
		this.init(this.config);

		// Result codes: "0" means at least one file was downloaded, "1" means the connection or
		// login failed, and "2" means none of the names was found.
		String flag = "0";
		
		CompositeData req = (CompositeData)request;
		CompositeData resdata = new CompositeData();
		
		// The request must carry SYS_HEAD; a missing FILE_PATH becomes "", which splits into a
		// single empty name.
		Field field = 	req.getStruct("SYS_HEAD").getField("FILE_PATH");
		String filename = null;
		
		if (null == field){
			filename = "";
		} else {
			filename = field.strValue();
		}
		
		
		if (log.isDebugEnabled()){
			log.debug("得到下载文件名是：" +filename);
		}
		
		//所下载的文件是多个文件路径
		String[] names = filename.split(":");
		
		// Every name is looked up in this same remote directory and compared exactly with the
		// listing entries, so it should be a bare file name.
		String ftppath = this.dir;
		
		FTPClient ftpClient = new FTPClient();  
		   
		
		
		// On a failed connection the flag becomes "1"; download and forwarding are skipped, and
		// the response is E999.
		if (this.connectServer(ftpClient)){
			
			String localpath = this.locale;
			
			try {
				//下载文件		
					//判断本地路径是否存在，如果不存在则创建
					File localdir =	new File(localpath);
					// mkdir creates only the last level, so if the parent is missing the later
					// FileOutputStream fails and the request ends as E708.
					if (!localdir.exists()){
						localdir.mkdir();
					}
					
					if (log.isInfoEnabled()){
						log.info(new StringBuffer("远端目录[").append(dir)
						.append("], ").append(" 本地目录为[").append(localpath).append("]").toString());
					}
					
					
					// The map is rebuilt on each request. tmpflag starts at "2" and becomes "0" as
					// soon as any name downloads.
					map = new HashMap<String, String>();
					//文件不存在标志
					String tmpflag = "2";
					
					for (String name : names) {
						
						// For FILE_PATH "a.txt:b.txt" with only a.txt on the server, the map is
						// {a.txt=0, b.txt=2} and the overall flag is "0".
						flag = downFile(ftppath,name,localpath,ftpClient);
						
						//记录每个文件的下载结果
						map.put(name, flag);
						
						if ("0".equals(flag)){
							tmpflag = "0";
						}
					}
					
					flag = tmpflag;
					
			} catch (Exception e) {
				// The E704 thrown by downFile, or any other failure, lands here: the connection is
				// closed and the caller gets E708 with no response body.
				this.closeConnect(ftpClient);
				throw new ExEsbException("60", "E708", "FTP获取文件出错！", new CompositeData());
			}
				
			}else {
				/**
				 * 登陆ftp服务器失败
				 */
				flag = "1";	
			}
		
			//关闭连接
			this.closeConnect(ftpClient);
			
		//调用上送处理的适配器
		if (!"1".equals(flag) && adapter != null && !"".equals(adapter)){
			
			// The component is looked up by its configured name. With flag "2" no map entry is
			// "0", so nothing is forwarded.
			ComponentManager manager = ComponentManagerGetter.getManager();
			Adapter fileAdapter = (Adapter) manager.getComponent(adapter);
			
			for (String name : names) {
				String fg = map.get(name);
				
				if ("0".equals(fg)){
			
					Properties params = new Properties();
					// Passes the name exactly as it appeared in the request, not the local path;
					// the forwarded adapter's return value is ignored.
					params.setProperty("filename", name);

					//参数中添加操作类型
					params.setProperty("optype", "PUT");
					fileAdapter.doComm(params);
				}
			}
			
			
		}
		
		// "0" gives 0000/S, "2" gives QC28/F, and anything else, meaning "1", gives E999/F.
		if ("0".equals(flag)){
			
			resdata = this.generateResponseHeader(req ,"0000" ,"FTP文件成功", "S");			
			resdata= this.generateBranchResponseHeader(resdata);
			
		} else if ("2".equals(flag)){
			
			resdata = this.generateResponseHeader(req ,"QC28" ,"下载的文件不存在", "F");
			resdata= this.generateBranchResponseHeader(resdata);
			
		} else {
			
			resdata = this.generateResponseHeader(req ,"E999" ,"FTP文件失败", "F");
			resdata= this.generateBranchResponseHeader(resdata);
		}
		
		return resdata;
		
				
	}
	
	
	
	/** 连接到ftp服务器  
     *  
     * @param ftpClient  
     *            ftp客户端  
     * @return 是否连接成功  
     */  
    private boolean connectServer(FTPClient ftpClient) {  
        // Sets the control encoding before connecting so it covers commands carrying file names.
        // The reply code read after login decides success, so a rejected login also disconnects
        // and returns false.
        boolean flag = true;  
        try {  
        	//连接ftp服务器指定默认编码
        	ftpClient.setControlEncoding(this.encoding);
            ftpClient.setDefaultPort(Integer.parseInt(port));  
            ftpClient.connect(ip);  
            ftpClient.login(user, password);  
            if (log.isDebugEnabled()){
              log.debug("Connected to " + this.ip + "]");  
              log.debug("state[" + ftpClient.getReplyString() + "]");  
            }
            /**
             * 连接ftp服务器获取回复应答码
             */
            int reply = ftpClient.getReplyCode(); 
            
            // Applies to the data connections that listFiles and retrieveFile open later.
            ftpClient.setDataTimeout(Integer.parseInt(this.timeout));
            
            if (!FTPReply.isPositiveCompletion(reply)) {  
                ftpClient.disconnect(); 
                if (log.isDebugEnabled()){
                	log.debug("FTP server refused connection.");
                }
                
                flag = false;
            } 
        } catch (SocketException e) {  
            flag = false;  
            if (log.isErrorEnabled()){
            	log.error("登录ftp服务器 " + this.ip + " 失败,连接超时！", e);
            }
        } catch (IOException e) {  
            flag = false;  
            if (log.isErrorEnabled()){
            	log.error("登录ftp服务器 " + this.ip + " 失败，FTP服务器无法打开！", e);
            }
        } catch (Exception e) {  
            flag = false;
            if (log.isErrorEnabled()){
            	log.error("连接FTP服务器出错！", e);
            }
        }  
        if (log.isDebugEnabled()){
        	log.debug("登陆ftp服务器成功"+this.ip);
        }
        return flag;
    }
    
    /** 
     * 关闭FTP连接,释放资源 
     *  
     * @param ftpClient 
     */ 
    private void closeConnect(FTPClient ftpClient) {  
    	if (log.isDebugEnabled()){
    		log.debug("关闭ftp服务器");
    	}
        // Errors are logged and swallowed, so this can be called after a failed connect or a
        // second time.
        try {  
            if (ftpClient != null) {  
            	//登出
                ftpClient.logout(); 
                //断开与服务器的连接
                ftpClient.disconnect(); 
            }  
        } catch (Exception e) {  
        	if (log.isWarnEnabled()){
        		log.warn("关闭连接失败：",e);
        	}
        }  
    }  
	
	  /** 下载FTP服务器上对应的文件  
     *  
     * @param remotePath  
     *            FTP服务器上的相对路径  
     * @param fileName  
     *            要下载的文件名  
     * @param localPath  
     *            下载到当地那个路径下  
     * @param ftpClient  
     *            ftp客户端  
     * @return "0" 下载成功, "2" 文件不存在  
     */  
    private String downFile(String remotePath, String fileName, String localPath, FTPClient ftpClient)  {  
        
    	 /**
         * 下载判断标识
         */
    	String flag = "0";
    	
    	
    	// Changes to remotePath, switches to binary type, lists that directory, and downloads
    	// every entry whose name equals fileName.
    	try {
        	
    		//转到指定下载目录    
        	ftpClient.changeWorkingDirectory(remotePath);  
        	//按二进制传输，文件内容原样下载
        	ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            FTPFile[] fs = ftpClient.listFiles(); 
            
            /**
             * 判断是否存在所下载文件名
             */
            int downloadCount = 0;
            
            for (FTPFile ff : fs) {  
                if (ff.getName().equals(fileName)) {  
                    File localFile = new File(localPath +File.separator + ff.getName());  
                    // Rejects names that resolve outside localPath. For example, "../x" under
                    // /data/in resolves to /data/x and is skipped, which leaves the count at 0.
                    if (!isWithinDirectory(new File(localPath + File.separator), localFile)) {
                    	if (log.isErrorEnabled()){
                    		log.error("文件名超出本地目录范围：" + fileName);
                    	}
                    	continue;
                    }
                    FileOutputStream out = new FileOutputStream(localFile);  
                    boolean done;
                    // The stream is closed before done is checked, so the handle is released
                    // before any delete.
                    try {
                        done = ftpClient.retrieveFile(ff.getName(), out);
                    } finally {
                        out.close();
                    }
                    //服务器未完成下载时删除不完整的本地文件
                    if (!done) {
                        // A transfer the server did not complete leaves no partial file; the
                        // IOException becomes E704.
                        localFile.delete();
                        throw new IOException("FTP服务器未完成下载：" + ftpClient.getReplyString());
                    }
                    
                    downloadCount++;
                    
                }
            }
            
            // Any match gives "0"; no match, or only rejected matches, gives "2".
            if (downloadCount != 0){
            	 flag = "0";
            } else {
            	
            	if (log.isDebugEnabled()){
            		log.error("下载的文件不存在！"+fileName);
            	
            	}
            	//文件不存在错误
            	flag = "2";
            }
    			
		} catch (IOException e) {
			
			// Only IOException is handled here; throwing E704 stops the caller's loop, so the
			// remaining names are not tried.
			if (log.isErrorEnabled()){
				
				log.error("文件下载失败！", e);
				
			}
			
			//抛FTP下载错误E704
			throw new ExEsbException("60", "E704", "FTP下载文件出错！", new CompositeData());
		}
        
        return flag;
    }  
    
    /**
     * Both paths are canonicalised, and a separator is appended to the base so that /data/in does
     * not accept /data/inbox/f.
     */
    private static boolean isWithinDirectory(File base, File target) throws IOException {
    	String basePath = base.getCanonicalPath();
    	if (!basePath.endsWith(File.separator)) {
    		basePath = basePath + File.separator;
    	}
    	return target.getCanonicalPath().startsWith(basePath);
    }
    
    

	
	/**
	 * Changes the given object in place, dropping request-only fields from SYS_HEAD, and returns
	 * the same instance. It expects SYS_HEAD to be present.
	 */
	public static CompositeData generateBranchResponseHeader(CompositeData reqCD){
		
		//修改交易响应的SYS_HEAD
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
	 * Builds a new object from deep copies of whichever of SYS_HEAD, APP_HEAD and LOCAL_HEAD
	 * exist, so the request itself is left untouched.
	 */
	public static CompositeData generateResponseHeader(CompositeData request, String code, String msg, String status){
		CompositeData newRequest = new CompositeData();
		
		CompositeData oriSysHead = request.getStruct("SYS_HEAD");
		
		if (oriSysHead != null){
			CompositeData sysHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriSysHead, sysHead);
	 		newRequest.addStruct("SYS_HEAD", sysHead);
	 		Field messageType = sysHead.getField("MESSAGE_TYPE");
	 		// MESSAGE_TYPE must be an integer string; "1200" becomes "1210".
	 		if (messageType != null)
	 			messageType.setValue(String.valueOf(Integer.parseInt(messageType.strValue())+10)); 
		}
		
		CompositeData oriAppHead = request.getStruct("APP_HEAD");
		if (oriAppHead != null){
			CompositeData appHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriAppHead, appHead);
			newRequest.addStruct("APP_HEAD", appHead);
		}
		
		CompositeData oriLocalHead = request.getStruct("LOCAL_HEAD");
		if (oriLocalHead != null){
			CompositeData localHead = new CompositeData();
			CompositeDataHelper.deepCopy(oriLocalHead, localHead);
	 		newRequest.addStruct("LOCAL_HEAD", localHead);
		}
		Array array = new Array();
		CompositeData ret = new CompositeData();
		array.addStruct(ret);
		ret.addField("RET_CODE", DataTools.getStringField(code));
		ret.addField("RET_MSG", DataTools.getStringField(msg));
		
		// If the request had no SYS_HEAD there is nothing here to add RET to, so SYS_HEAD is
		// required.
		newRequest.getStruct("SYS_HEAD").addArray("RET", array);
		newRequest.getStruct("SYS_HEAD").addField("RET_STATUS", DataTools.getStringField(status));
		
		return newRequest;
	}
	

}
