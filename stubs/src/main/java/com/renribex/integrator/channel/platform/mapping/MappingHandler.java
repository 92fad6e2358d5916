/*
 * Stand-in for the integration platform's mapping interface: channel form to service form and
 * back.
 */
package com.renribex.integrator.channel.platform.mapping;

import com.dc.eai.data.CompositeData;

public interface MappingHandler {

	CompositeData requestMapping(String mappingID, CompositeData data, String channel);

	CompositeData responseMapping(String mappingID, CompositeData data, String channel);

	CompositeData failMapping(String mappingID, CompositeData data, String channel);
}
