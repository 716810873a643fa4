/*
 * Central table of integer constants for the client: the main server endpoint, login-mode flags,
 * message categories and the command codes that identify each protocol packet kind. Single message
 * kinds and merged message kinds are kept in separate numeric ranges.
 */
package com.talmeno.sdk.app;

public class Constant {

	/**
	 * Host and port are plain mutable statics, so code elsewhere can repoint the client before
	 * connecting; every other field here is final.
	 */
	public static String MainServerIP = "192.168.200.88";
	public static short MainServerPort = 9983;

	//当前登录方式
	public static final int Flag_Login = 0;
	public static final int Flag_Chat = 3;

	/**
	 * Message categories for system, one person or a group; MsgType_None reuses 0, so a comparison
	 * cannot tell it apart from MsgType_System.
	 */
	public static final int MsgType_System = 0;
	public static final int MsgType_Person = 1;
	public static final int MsgType_Group  = 2;
	public static final int MsgType_None   = 0;


	/**************************************接口协议*****************************************/
	/*****************************通用*********************************************************/
	//协议基类
	public static final int Cmd_Base = 0;
	//客户端的确认协议
	public static final int Cmd_ClientConfirm = 1;
	//服务端确认协议
	public static final int Cmd_ServerConfirm = 2;

	/******************************************IM登录接口****************************************/
	//客户端请求登录IM
	public static final int Cmd_LoginIM = 3;
	//服务器返回登录结果
	public static final int Cmd_LoginIMAns = 4;
	//退出IM登录
	public static final int Cmd_LogoutIM = 5;
	//base重连
	public static final int Cmd_ReLogin = 6;

	/****************************************IM消息类型***************************************/
	//文本消息
	public static final int Cmd_Text = 7;
	/**
	 * Single-message command codes run without gaps from 0 to 22; the merged-message codes below
	 * start at 50, so new single kinds can take 23 to 49 without clashing.
	 */
	public static final int Cmd_File = 8; // 文件
	//名片
	public static final int Cmd_Card = 9;
	//位置
	public static final int Cmd_Position = 10;
	//转账
	public static final int Cmd_TransferAccounts = 11;
	/**
	 * Sending and receiving a red envelope get separate codes, matching the separate merged codes
	 * 54 and 55 further down.
	 */
	public static final int Cmd_SendRedEnvelopes = 12;
	public static final int Cmd_RecRedEnvelopes = 13;
	//语音、视频通话之邀请
	public static final int Cmd_InviteAV = 14;
	//语音、视频通话之接受
	public static final int Cmd_InviteAVAns = 15;
	//服务器返回AV服务器地址
	public static final int Cmd_AVServerInfo = 16;
	// 视频通话转语音
	public static final int Cmd_VideoToAudio = 17;
	//语音、视频通话之挂断
	public static final int Cmd_HangUp = 18;
	//撤回
	public static final int Cmd_Revoke = 19;
	//好友申请通知
	public static final int Cmd_FriendInvitation = 20;

	public static final int Cmd_AddUserInvitationAns = 21;

	public static final int Cmd_AddToFriend = 22;

	/**
	 * 合并消息
	 */
	//多个文本消息
	public static final int Cmd_ManyText = 50;
	//多个文件
	public static final int Cmd_ManyFile = 51;
	//多个位置
	public static final int Cmd_ManyPosition = 52;
	//多个名片
	public static final int Cmd_ManyCard = 53;
	//多个发红包
	public static final int Cmd_ManySendRedEnvelopes = 54;
	//多个抢红包
	public static final int Cmd_ManyRecRedEnvelopes = 55;
	//多个语音、视频通话
	public static final int Cmd_ManyAudioVedio = 56;


}
