/*
 * Builds a FtpUpBobjAdapter from the AdapterConfig stored under urn:obj:adapter in the classpath
 * resource urn-conf.xml, loaded through the current thread's context class loader.
 */
package com.renribex.bobjesb.adapter.impl.ftp;

import com.dc.eai.component.Loader;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.load.support.LoadHelper;
import com.dc.xml.loading.LoadResult;

import java.util.HashMap;

public class FtpUpBobjLoader implements Loader {

	public Object load() {
		
		ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
		LoadResult parts = LoadHelper.load(cl.getResource("urn-conf.xml"), cl);
		HashMap products = parts.products;
		AdapterConfig adapterConfig = (AdapterConfig) products.get("urn:obj:adapter");
		FtpUpBobjAdapter adapter = new FtpUpBobjAdapter();
		// setConfig reads every attribute at once, so a missing config fails here with a
		// NullPointerException rather than later in doComm.
		adapter.setConfig(adapterConfig);
		return adapter;
		
	}

}
