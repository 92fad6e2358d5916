/*
 * Stand-in for the integration platform's message converter interface: bytes to message object
 * and back.
 */
package com.renribex.integrator.channel.platform.convert;

import com.dc.eai.data.CompositeData;
import com.renribex.integrator.channel.platform.identify.Identify;

public interface MessageConverter {

	byte[] pack(CompositeData data, Identify identify);

	/** Packs an error reply. */
	byte[] errpack(CompositeData data, Identify identify);

	CompositeData unpack(byte[] data, Identify identify);
}
