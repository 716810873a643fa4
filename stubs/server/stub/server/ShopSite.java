package stub.server;

/**
 * Stand-in for the shop web site (HTConstant.SHOP_URL, any host, path shop/index1.html): one page that
 * takes the user from the app (setUserInfo), asks the app to pay an order through its JS bridge
 * (android.PayInfoUserIdTokenIdPayPatternOrderId; type "1" balance, "2" Alipay) and shows the result
 * the app reports (common.showResult, '0' paid). Orders are made by PayApi.addShopOrder.
 */
public class ShopSite {

    static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>商城</title>\n"
            + "<script>\n"
            + "var user = {};\n"
            + "function setUserInfo(userId, tokenId, nick, isStu, avatar) {\n"
            + "  user = {userId: userId, tokenId: tokenId};\n"
            + "  document.getElementById('nick').textContent = nick;\n"
            + "}\n"
            + "function pay(type) {\n"
            + "  android.PayInfoUserIdTokenIdPayPatternOrderId(user.userId, user.tokenId, type, document.getElementById('order').value);\n"
            + "}\n"
            + "var common = {showResult: function (r) {\n"
            + "  document.getElementById('result').textContent = r == '0' ? '支付成功' : '支付失败';\n"
            + "}};\n"
            + "</script></head>\n"
            + "<body><p id=\"nick\"></p>\n"
            + "<p>订单号 <input id=\"order\"></p>\n"
            + "<button onclick=\"pay('1')\">余额支付</button> <button onclick=\"pay('2')\">支付宝支付</button>\n"
            + "<p id=\"result\"></p></body></html>\n";

    static void register(StubServer server) {
        server.route("shop/index1.html", r -> PAGE);
    }
}
