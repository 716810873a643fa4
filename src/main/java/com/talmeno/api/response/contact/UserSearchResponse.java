package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

/**
 * 搜索用户的应答；调用方只读取 ResponseCode
 */
public class UserSearchResponse extends NodeResponse {
}
