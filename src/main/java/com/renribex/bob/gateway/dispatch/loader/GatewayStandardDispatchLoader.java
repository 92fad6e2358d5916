/*
 * Builds the gateway's application dispatch component at load time by parsing urn-conf.xml found
 * through the thread's context class loader. It takes the DispatchConfig registered as
 * urn:obj:gatewayStandard-dispatcher, creates an instance of the class that config names by
 * reflection, and gives the new instance that config.
 */
package com.renribex.bob.gateway.dispatch.loader;

import com.dc.eai.component.Loader;
import com.dc.eai.load.support.LoadHelper;
import com.dc.xml.loading.LoadResult;
import com.renribex.integrator.channel.platform.dispatch.ApplicationDispatch;
import com.renribex.integrator.channel.platform.dispatch.DispatchConfig;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网关应用调度组件加载器
 */
public class GatewayStandardDispatchLoader implements Loader{
	private static final Log log = LogFactory.getLog(GatewayStandardDispatchLoader.class);

	public Object load() {
		if(log.isInfoEnabled()){
			log.info("[应用调度组件]加载开始...");
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		LoadResult loadResult = LoadHelper.load(cl.getResource(
				"urn-conf.xml"), cl);
		HashMap products = loadResult.products;
		DispatchConfig dispatchConfig = (DispatchConfig) products.get("urn:obj:gatewayStandard-dispatcher");
		
		if(log.isDebugEnabled()){
			log.debug("[应用调度组件]加载的组件为:["+dispatchConfig.getClassName()+"]");
		}
		
		ApplicationDispatch dispatch = null;
		try {
			// The configured class must have an accessible no-argument constructor and implement
			// ApplicationDispatch for this cast to succeed.
			dispatch = 
				(ApplicationDispatch) Class.forName(dispatchConfig.getClassName())
					.newInstance();
		} catch (InstantiationException e) {
			if(log.isErrorEnabled()){
				log.error("[应用调度组件]加载未找到实现类",e);
			}
		} catch (IllegalAccessException e) {
			if(log.isErrorEnabled()){
				log.error("[应用调度组件]加载实例化实现类异常",e);
			}
		} catch (ClassNotFoundException e) {
			if(log.isErrorEnabled()){
				log.error("[应用调度组件]加载无法访问实现类异常",e);
			}
		}
		// setConfig runs only when reflection succeeded; after any of the three caught exceptions,
		// dispatch stays null and the caller receives null with no configuration applied.
		if(dispatch!=null){
			dispatch.setConfig(dispatchConfig);
		}
		if(log.isInfoEnabled()){
			log.info("[应用调度组件]加载结束...");
		}
		return dispatch;
	}

}
