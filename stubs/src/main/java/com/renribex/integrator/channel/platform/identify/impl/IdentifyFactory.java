/*
 * Stand-in for the integration platform's identification factory.
 */
package com.renribex.integrator.channel.platform.identify.impl;

import com.renribex.integrator.channel.platform.identify.Identify;

public class IdentifyFactory {

	public static Identify getInstance() {
		return new Identify();
	}
}
