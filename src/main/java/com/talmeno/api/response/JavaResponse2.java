package com.talmeno.api.response;

/**
 * 支付服务鉴权登录的应答，与 JavaResponse1 同为 status/msg
 */
public class JavaResponse2 extends JavaResponse1 {
}
