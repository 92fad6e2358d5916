/*
 * Stand-in for the host's start of the gateway: loads the dispatcher from urn-conf.xml, hands it
 * one request as a connector would and writes the reply bytes to standard output.
 *   GatewayStart <channel> <request file> [name=value ...]
 * The name=value pairs are the connector attributes (packagetype, isFirstPackage, destination,
 * detailsFlag).
 */
package com.dc.eai.start;

import com.renribex.bob.gateway.dispatch.loader.GatewayStandardDispatchLoader;
import com.renribex.integrator.channel.platform.dispatch.ApplicationDispatch;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

public class GatewayStart {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: GatewayStart <channel> <request file> [name=value ...]");
			System.exit(2);
		}
		HashMap<String, String> attributes = new HashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			attributes.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		ApplicationDispatch dispatch = (ApplicationDispatch) new GatewayStandardDispatchLoader().load();
		byte[] reply = dispatch.doDispatch(args[0], Files.readAllBytes(Paths.get(args[1])), attributes);
		System.out.write(reply);
		System.out.flush();
	}
}
