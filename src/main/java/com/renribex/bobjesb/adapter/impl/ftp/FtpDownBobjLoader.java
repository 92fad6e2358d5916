/*
 * Builds a FtpDownBobjAdapter wired with configuration parsed from the urn-conf.xml classpath
 * resource, which is found through the current thread's context class loader.
 */
package com.renribex.bobjesb.adapter.impl.ftp;

import com.dc.eai.component.Loader;
import com.dc.eai.config.AdapterConfig;
import com.dc.eai.load.support.LoadHelper;
import com.dc.xml.loading.LoadResult;

import java.util.HashMap;

public class FtpDownBobjLoader implements Loader {

	public Object load() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader(); 
		LoadResult parts = LoadHelper.load(cl.getResource("urn-conf.xml"), cl);
		HashMap products = parts.products;
		// If nothing is registered under this key, the adapter gets a null config, and doComm then
		// fails inside init on the first getAttribute call.
		AdapterConfig adapterConfig = (AdapterConfig) products.get("urn:obj:adapter");
		FtpDownBobjAdapter adapter = new FtpDownBobjAdapter();
		adapter.setConfig(adapterConfig);
		return adapter;
	}

}
