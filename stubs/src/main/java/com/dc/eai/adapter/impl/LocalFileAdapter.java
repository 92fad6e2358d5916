/*
 * Stand-in for the integration platform's file transfer adapter. The request is Properties with
 * "filename" and "optype": PUT copies the file from the "local" folder to the "remote" folder,
 * GET the other way; both folders are attributes of its urn-conf.xml entry.
 */
package com.dc.eai.adapter.impl;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.config.AdapterConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class LocalFileAdapter implements Adapter {

	private AdapterConfig config;

	public void setConfig(AdapterConfig config) {
		this.config = config;
	}

	public AdapterConfig getConfig() {
		return config;
	}

	/** Returns the path of the copied file. */
	public Object doComm(Object request) {
		Properties params = (Properties) request;
		String filename = params.getProperty("filename");
		boolean put = "PUT".equalsIgnoreCase(params.getProperty("optype"));
		File from = new File(config.getAttribute(put ? "local" : "remote"), filename);
		File to = new File(config.getAttribute(put ? "remote" : "local"), filename);
		try {
			Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot copy " + from + " to " + to, e);
		}
		return to.getPath();
	}
}
