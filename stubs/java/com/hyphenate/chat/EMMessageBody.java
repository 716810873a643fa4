package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's message body base. Each body writes its fields into
 * the JSON the IM relay carries and reads them back on the receiving side.
 */
public abstract class EMMessageBody {

    abstract void write(JSONObject json);

    abstract void read(JSONObject json);
}
