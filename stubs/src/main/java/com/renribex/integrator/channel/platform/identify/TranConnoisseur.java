/*
 * Stand-in for the integration platform's service identification interface.
 */
package com.renribex.integrator.channel.platform.identify;

import com.dc.eai.data.CompositeData;
import com.renribex.integrator.channel.platform.exception.app.TranConnoisseurException;

public interface TranConnoisseur {

	Identify identify(String channel, CompositeData data) throws TranConnoisseurException;

	Identify identify(String channel, byte[] data) throws TranConnoisseurException;
}
