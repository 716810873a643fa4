/*
 * Starts MessageService with an intent describing one message: the recipient, a chat type of 2 for
 * group chat and 1 otherwise, and the message id.
 */
package com.talmeno.sdk.utils.business;

import android.content.Context;
import android.content.Intent;

import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.service.MessageService;

public class MessageServiceUtils {

    /**
     * Sends TYPE 7 for a command message and does not save anything first.
     */
    public static void startService(CmdMessage msg, Context context){
        android.content.Intent intent=new android.content.Intent(context, MessageService.class);
        intent.putExtra("TYPE", 7);
        intent.putExtra("chatTo", msg.getTo());
        intent.putExtra("chatType", msg.getChatType() == HTMessage.ChatType.GroupChat.ordinal() ? 2 : 1);
        intent.putExtra("msgId", msg.getMsgId());
        context.startService(intent);
    }

    public static void startService(HTMessage msg, Context context){

        // The message is saved through the message manager before the service is started with TYPE
        // 4.
        HTClient.getInstance().getMessageManager().saveMessage(msg, false);
        android.content.Intent intent=new android.content.Intent(context, MessageService.class);
        intent.putExtra("TYPE", 4);
        intent.putExtra("chatTo", msg.getTo());
        intent.putExtra("chatType", msg.getChatType() == HTMessage.ChatType.GroupChat.ordinal() ? 2 : 1);
        intent.putExtra("msgId", msg.getMsgId());
        context.startService(intent);

    }
}
