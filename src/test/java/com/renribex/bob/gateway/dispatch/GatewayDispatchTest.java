package com.renribex.bob.gateway.dispatch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renribex.bob.gateway.dispatch.impl.GatewayStandardDispatchImpl;
import com.renribex.bob.gateway.dispatch.loader.GatewayStandardDispatchLoader;

import org.junit.jupiter.api.Test;

class GatewayDispatchTest {

	@Test
	void loaderMakesTheConfiguredDispatcher() {
		assertTrue(new GatewayStandardDispatchLoader().load() instanceof GatewayStandardDispatchImpl);
	}
}
