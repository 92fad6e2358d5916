/*
 * Declares the call through which a platform hands a channel name and a message object to the
 * dispatcher and receives the reply message.
 */
package com.renribex.bobjesb.dispatch;

import com.dc.eai.data.CompositeData;

/**
 * 渠道接入接口：由平台以报文对象调用调度器
 */
public interface IChannelSupport {

	CompositeData dispatch(String channel, Object request);
}
