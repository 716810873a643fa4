/*
 * Integer request identifiers, one per endpoint, grouped into numeric bands: 1001–1026 for account
 * and friends, 1040–1050 for groups, 1060 for circle, 1120s for collections, 1200s for payment,
 * 1240s for emotions and 1500s for startup items. Every value is distinct. Request classes return
 * one of these from identifier(), as CirclePermissionApi returns CIRCLE_PREMISSION (1060) and
 * GroupNoticeUpdateApi returns UPDATE_GROUP_DESE (1050).
 */
package com.talmeno.api.constant;

public class ApiCode {
    public final static int LOGIN = 1001;
    public final static int GET_CODE = 1002;
    public final static int CHECK_CODE = 1003;
    public final static int REGISTER = 1004;
    public final static int CHANGE_PWD = 1005;
    public final static int MY_DETAIL_INFO = 1006;
    public final static int USERINFO_UPDATE = 1007;
    public final static int FRIEND_IDS = 1008;
    public final static int FRIEND_VERSION = 1020;
    public final static int FRIEND_DETAIL_INFO = 1021;
    public final static int USER_SEARCH = 1022;
    public final static int SET_FRIEND_COMMENT = 1023;
    public final static int INVITE_CONTACT = 1024;
    public final static int ADD_OR_DELETE_FRIEND = 1025;
    public final static int CONTACT_MATCH = 1026;

    /**
     * Payment codes are not declared in numeric order: 1222 comes before 1220 and 1221, so rely on
     * the values, not on their position.
     */
    public final static int SEND_RED = 1200;
    public final static int API_AUTH_LOGIN = 1222;
    public final static int GET_ORDER_INFO = 1220;
    public final static int PAY_ORDER_INFO = 1221;

    public static final int CREATE_GROUP = 1040;
    public static final int DELETE_GROUP = 1041;
    public static final int GROUP_INFO = 1042;
    public static final int GROUP_LIST = 1043;
    public static final int GROUP_USER_VERSION = 1044;
    public static final int GROUP_USER_DETAIL = 1045;
    public static final int GROUP_HANDLER_PEOPLE = 1046;
    public static final int GROUP_APPLY = 1047;
    public static final int UPDATE_GROUP_NAME = 1048;
    public static final int SET_GROUP_MY_COMMENT = 1049;
    public static final int UPDATE_GROUP_DESE = 1050;

    public static final int CIRCLE_PREMISSION = 1060;

    public final static int COLLECT_MESSAGE = 1120;
    public final static int COLLECT_DELETE = 1121;
    public final static int COLLECT_GET = 1122;

    public final static int CHECK_EMOTION = 1240;
    public final static int ADD_EMOTION = 1241;
    public final static int GET_EMOTION = 1242;
    public final static int EMOTION_VERSION = 1243;

    //SPLASH
    public final static int SPLASH_ADVERTISE = 1500;
    /**
     * SENSITIVE_WORDS sits under the SPLASH comment but is its own request; it only shares the
     * 1500 band with the splash and update codes.
     */
    public final static int SENSITIVE_WORDS = 1501;
    //update
    public final static int CHECK_UPDATE = 1502;

}
