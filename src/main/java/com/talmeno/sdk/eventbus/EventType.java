/*
 * Integer tags for SocketMessageEvent, grouped in ranges: 0 to 2 for socket events, 11 to 16 for
 * manager events, 21 to 28 for UI events.
 */
package com.talmeno.sdk.eventbus;

/**
 * The contact manager handles only EVENT_MANAGER_CONTACT (13) and answers with
 * EVENT_CLIENTHELPER_MESSAGE_CMD (22); the codes must stay distinct, since receivers compare the
 * number alone.
 */
public class EventType {

    //------------------> sdk message event

    public static final int EVENT_SOCKET_CONNECTION = 0;
    public static final int EVENT_SOCEKT_MESSAGE_REVCEIVE = 1;
    public static final int EVENT_SOCEKT_MESSAGE_SEND = 2;


    //----------------------->sdk manager message event
    public static final int EVENT_MANAGER_CHAT_CHAT = 11;
    public static final int EVENT_MANAGER_CHAT_CMD = 12;
    public static final int EVENT_MANAGER_CONTACT = 13;
    public static final int EVENT_MANAGER_GROUP = 14;
    public static final int EVENT_MANAGER_LOGIN = 16;


    //--------------------->ui event
    public static final int EVENT_CLIENTHELPER_MESSAGE_CHAT = 21;
    public static final int EVENT_CLIENTHELPER_MESSAGE_CMD = 22;
    public static final int EVENT_CLIENTHELPER_MESSAGE_CALL = 23;
    public static final int EVENT_CLIENTHELPER_CONNECTION = 28;


}
