/*
 * Compile-time settings shared across the app: the debug flag passed to HTClient, server base
 * addresses, API endpoint URLs built from HOST, JSON key names, auth result codes, and payment
 * limits and types.
 */
package com.talmeno.lelewl;

public class HTConstant {
    public static final boolean isDebug = false;
    public static final String SYSTEM_ID = "1";
    public static final String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
    //账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String EASE_UI_LOGIN_PASSWORD_DEFAULT = "YOUR_DEFAULT_PASSWORD";


    public static final String REMOTE_HOST = "http://remote.example/";

    public static final String URL_AVATAR = REMOTE_HOST;

    /**
     * Query suffix appended to image URLs that asks the image server for a 300 by 300 fill-mode
     * resize.
     */
    public static final String baseImgUrl_set = "?x-oss-process=image/resize,m_fill,h_300,w_300";

    // 接口地址可由设置（系统属性 ht.host）给出，默认为下面的服务器
    public static final String HOST = System.getProperty("ht.host", "http://203.0.113.1:8080/api/");
    public static final String GROUP_HOST = "http://203.0.113.2/group/";





    //API接口
    public static final String URL_AUTH_URL = HOST + "authorize";
    public static final String URL_FEEDBACK = HOST + "sendFaceback";
    public static final String URL_GET_ALL_NOTICE_LIST = HOST + "getAllNoticeList";
    public static final String URL_GET_SERVICER_LIST = HOST + "getServiceList";

    //JSON字段
    public final static String JSON_KEY_PACKAGENAME = "packagename";
    public final static String JSON_KEY_THIRDAPPNAME = "appname";
    public final static String JSON_KEY_THIRDAPPICON = "appicon";
    public final static String JSON_KEY_ISWEB = "isWeb";
    public final static String JSON_KEY_LOGINID = "loginId";

    /**
     * Auth results are compared as strings, not ints.
     */
    public final static String KEY_AUTH_SUCCESS = "1";
    public final static String KEY_AUTH_FAILED = "2";

    public final static String SHOP_URL = "https://shop.example/shop/index1.html";

    public final static int RED_PACKAGE_COUNT_MAX = 2000; //红包个数上限
    public final static double RED_PACKAGE_AMOUNT_MAX = 100000; //红包总金额上限元
    public final static double TRANSFER_AMOUNT_MAX = 1000000; //转账上限元


    /**
     * 定义交易中乐点（余额）的类型
     * 乐点
     */
    public final static int TYPE_DEAL_DOU = 2;
    /**
     * 现金
     */
    public final static int TYPE_DEAL_CASH = 1;

}
