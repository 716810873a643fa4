/*
 * Endpoint addresses, each built by concatenating a path onto one of three private base strings:
 * HOST for the node API, PAY for wallet and payment services and FLB for financing. Constants
 * containing %s are String.format templates and must be filled before use; the rest are complete
 * addresses. Several constants share one address and differ only in the parameters the caller
 * sends. Request classes return one of these from getUrl(), paired with the matching ApiCode value
 * from identifier().
 */
package com.talmeno.api.constant;

public class ApiUrl {

    /**
     * NODE HOST
     */
    private static final String HOST = "https://node.msgapp.example/api/";

    /**
     * PAY has no trailing slash, so every path appended to it starts with one; HOST and FLB end in
     * a slash, so their paths do not.
     */
    private static final String PAY = "https://api.msgapp.example/pay";

    private static final String FLB = "https://api.msgapp.example/finacing/";
    /**
     * 开机广告
     */
    public static final String URL_SPLASH_ADVERTISE = HOST + "user/advertising";

    /**
     * 注册\登录相关
     */
    public static final String URL_LOGIN = HOST + "user/login";
    public static final String URL_REGISTER = HOST + "user/register";
    public static final String URL_CHECK_CODE = HOST + "user/checkcode";
    public static final String URL_GET_CODE = HOST + "user/getcode";
    /**
     * Password change goes to the user/find path, not a path named after the change.
     */
    public static final String URL_CHANGE_PWD = HOST + "user/find";

    public static final String URL_INVITE_CONTACT = HOST + "user/invite";


    /**
     * 联系人相关
     */
    public static final String URL_FRIEND_IDS = HOST + "user/getfriendids";
    public static final String URL_FRIEND_VERSION = HOST + "user/getfriendslist";
    public static final String URL_FRIEND_DETAIL_INFO = HOST + "user/getfriendsdetail";
    public static final String URL_USER_SEARCH = HOST + "search/searchfriend";
    public static final String URL_CONTACT_MATCH = HOST + "search/retrieve";
    public static final String URL_SET_FRIEND_COMMENT = HOST + "user/setfriendcomment";
    public static final String URL_ADD_OR_DELETE_FRIEND = HOST + "user/handlefriend";

    /**
     * 用户相关
     */
    public static final String URL_MY_DETAIL_INFO = HOST + "user/getmydetail";
    /**
     * URL_UPLOAD_MOMENT_BACKGROUND below reuses this same user/updatemydetail address, so a circle
     * background change goes through the profile update endpoint.
     */
    public static final String URL_USERINFO_UPDATE = HOST + "user/updatemydetail";

    public final static String URL_UPLOAD_FILE = HOST + "upload/uploadfile";
    /**
     * 朋友圈背景上传
     */
    public final static String URL_UPLOAD_MOMENT_BACKGROUND = HOST + "user/updatemydetail";



    /**
     * 获取版本号和三方连接
     */
    public final static String URL_CHCEK_VERSION = HOST + "system/android";
    public final static String URL_THIRD_SERVICE = HOST + "system/thirdservice";
    /**
     * 朋友圈相关
     */
    public final static String URL_CIRCLE_PREMISSION = HOST + "circle/circleavailable";
    public final static String URL_SOCIAL = HOST + "circle/getcircles";
    public final static String URL_PUBLISH = HOST + "circle/handlemycircle";
    public final static String URL_SOCIAL_COMMENT = HOST + "circle/disscusscircle";
    public final static String URL_SOCIAL_GOOD = HOST + "circle/agreecircle";
    /**
     * Same address as URL_SOCIAL_GOOD; liking and cancelling a like share one endpoint, so only
     * the parameters sent tell them apart.
     */
    public final static String URL_SOCIAL_GOOD_CANCEL = HOST + "circle/agreecircle";
    public final static String URL_SOCIAL_FRIEND = HOST + "circle/getfriendcircle";
    /**
     * Same address as URL_PUBLISH; publishing and deleting a circle post are distinguished only by
     * the request parameters.
     */
    public final static String URL_SOCIAL_DELETE = HOST + "circle/handlemycircle";
    /**
     * Same address as URL_SOCIAL_COMMENT; adding and deleting a comment share one endpoint.
     */
    public final static String URL_SOCIAL_DELETE_COMMENT = HOST + "circle/disscusscircle";

    /**
     * 群组相关
     */
    public static final String URL_GROUP_USER_VERSION = HOST + "group/getgroupuserlist";
    public static final String URL_GROUP_USER_DETAIL = HOST + "group/getgroupuserdetail";
    public static final String URL_CREATE_GROUP = HOST + "group/creategroup";
    /**
     * Deleting a group is sent to the quitgroup path.
     */
    public static final String URL_DELETE_GROUP = HOST + "group/quitgroup";
    public static final String URL_GROUP_LIST = HOST + "group/getgrouplist";
    public static final String URL_GROUP_INFO = HOST + "group/getgroupinfo";
    public static final String URL_GROUP_APPLY = HOST + "group/invitegroup";
    public static final String URL_GROUP_HANDLER_PEOPLE = HOST + "group/handleuser";
    public static final String URL_UPDATE_GROUP_NAME = HOST + "group/updategroupname";
    /**
     * Group notice update, used by GroupNoticeUpdateApi together with ApiCode.UPDATE_GROUP_DESE.
     */
    public static final String URL_UPDATE_GROUP_DESE = HOST + "group/updatenotice";
    public static final String URL_SET_GROUP_MY_COMMENT = HOST + "group/updatemycomment";
    /**
     * 收藏
     */
    public static final String URL_COLLECT_MESSAGE = HOST + "msg/collectmsg";
    public static final String URL_COLLECT_DELETE = HOST + "msg/deletecollectmsg";
    public static final String URL_COLLECT_GET = HOST + "msg/getcollectmsg";
    /**
     * 表情包
     */

    public static final String URL_CHECK_EMOTION = HOST + "upload/checkimage";
    public static final String URL_ADD_EMOTION = HOST + "upload/addimage";
    public static final String URL_GET_EMOTION = HOST + "upload/getimage";
    public static final String URL_EMOTION_VERSION = HOST + "upload/getpicversion";
    /**
     * Sensitive words are declared under the emotion heading but use the msg path, matching
     * ApiCode.SENSITIVE_WORDS (1501).
     */
    public static final String URL_SENSITIVE_WORDS = HOST + "msg/getsensitivewords";
    /**
     * PRODUCT_API
     */
    //授权
    public final static String URL_API_AUTH_LOGIN = PAY+"/users/login";
    //发红包
    public final static String URL_SEND_RED = PAY+"/reds/send";
    //查询各种红包
    public final static String URL_RECORDS_REDS = PAY+"/records/reds";
    //转账
    public final static String URL_TRANSFER_SEND = PAY+"/transfer/send";
    //提现
    public final static String URL_TAKE_MONEY = PAY+"/takeMoney/takeMoneys";
    //银行卡信息相关
    //获取银行卡列表
    public final static String URL_CARD_MESSAGES = PAY+"/cardMessage/cardMessages";
    //添加银行卡
    public final static String URL_ADD_CARDMESSAGE = PAY+"/cardMessage/cardMessages";
    //删除银行卡
    public final static String URL_PAYDELETE_ACCOUNT = PAY+"/cardMessage/cardMessages/%s";
    //钱包相关
    public final static String URL_PAYMENT_PASSWORD = PAY+"/payment/password";
    public final static String URL_PAYMENT_ACCOUNT = PAY+"/payment/account";
    //修改密码
    public final static String URL_PAYMENT_NEWPASSWORD = PAY+"/payment/newpassword";
    /**
     * One %s for the user id in the query string: String.format(URL_PAYMENT, "42") gives PAY +
     * "/payment?userId=42". The argument is inserted exactly as given, with no escaping.
     */
    public final static String URL_PAYMENT = PAY+"/payment?userId=%s";
    public final static String URL_PAYMENT_BEANS = PAY+"/payment/beans";
    //记录
    public final static String URL_RECORDS_TRANSFER = PAY+"/records/transfer";
    public final static String URL_RECORDS_TRANSACTION = PAY+"/records/transaction";
    public final static String URL_RECORDS_INCOME= PAY+"/records/income";

    /**
     * 第三方支付
     */
    //获取订单
    public final static String URL_GET_ORDER_INFO = PAY + "/order/orders";
    //支付第三方订单
    public final static String URL_PAY_ORDER_INFO = PAY + "/order/payorders/%s";

    //红包
    public final static String URL_REDS_DETAIL = PAY + "/reds/detail";
    public final static String URL_REDS_OPEN = PAY + "/reds/open";
    public final static String URL_REDS_GET = PAY + "/reds/get";
    public final static String URL_PAY = PAY + "/app/pay";
    /**
     * Unlike its neighbours this address is written out in full rather than built on PAY; its
     * single %s fills the ToId query value.
     */
    public final static String URL_YQM = "https://api.msgapp.example/v/html/Invitation.html?ToId=%s";

    //余额
    public static final String URL_BALANCE = PAY + "/payment/myBalance?userId=%s";

    //理财
    public static final String URL_DEPOSIT = FLB+"regular/deposit";

    /**
     * URL_BUY_REGULAR below has this same address, so listing and buying differ only in how the
     * request is made.
     */
    public static final String URL_REGULAR = FLB + "regular/regular";

    /**
     * Takes two arguments in order, the regular id for the path and then the user id for the
     * query: format(URL_DELETE_REGULAR, "7", "42") yields FLB + "regular/regular/7?userid=42". The
     * key here is lowercase userid, unlike userId in URL_PAYMENT.
     */
    public static final String URL_DELETE_REGULAR = FLB+"regular/regular/%s?userid=%s";

    public static final String URL_BUY_REGULAR = FLB+"regular/regular";

    public static final String URL_STATISTICS = FLB+"regular/statistics";

}
