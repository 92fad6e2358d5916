/*
 * Stand-in for the integration platform's configuration load result: the entries of
 * urn-conf.xml keyed by name.
 */
package com.dc.xml.loading;

import java.util.HashMap;

public class LoadResult {

	public HashMap products = new HashMap();
}
