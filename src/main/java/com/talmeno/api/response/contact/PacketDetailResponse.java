package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

/**
 * 只读取 ResponseCode 与 ResponseMessage
 */
public class PacketDetailResponse extends NodeResponse {
}
