package stub.server;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.talmeno.api.network.redpackage.SendRedApi;
import com.talmeno.api.network.shop.AutenLoginApi;
import com.talmeno.api.response.JavaResponse2;
import com.talmeno.api.response.redpackage.SendRedResponse;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.qiniu.QiniuSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayApiTest {
    private static final String PAY = "https://api.wallet.example/app/";
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private final OkHttpClient http = new OkHttpClient();
    private StubServer server;

    @Before
    public void start() throws Exception {
        System.setProperty("stub.balance", "100");
        server = StubServer.create().start();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("stub.balance");
    }

    private Object execute(com.talmeno.api.base.HttpAbstractTask<?> task) throws InterruptedException {
        final Object[] got = new Object[1];
        TaskExecuter.execute(task, (tag, response) -> got[0] = response);
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        return got[0];
    }

    /** GET when json is null, else POST of the JSON object; the reply parsed. */
    private JSONObject call(String url, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response r = http.newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    private String balance(String uid) throws Exception {
        return call(PAY + "payment/myBalance?userId=" + uid, null).getJSONObject("data").getBigDecimal("totalMoney").toPlainString();
    }

    /** Wallet login through the app's AutenLoginApi, then the pay password. */
    private void login(String uid) throws Exception {
        assertEquals(0, ((JavaResponse2) execute(new AutenLoginApi(uid))).getStatus());
        assertEquals(0, (int) call(PAY + "payment/newpassword", "{\"payPassword\":\"" + PWD + "\",\"userId\":\"" + uid + "\"}").getInteger("status"));
    }

    @Test
    public void walletLoginThenBalance() throws Exception {
        assertEquals(1002, (int) call(PAY + "payment/myBalance?userId=7", null).getInteger("status"));
        assertEquals(0, ((JavaResponse2) execute(new AutenLoginApi("7"))).getStatus());
        JSONObject data = call(PAY + "payment/myBalance?userId=7", null).getJSONObject("data");
        assertEquals("100.00", data.getBigDecimal("totalMoney").toPlainString());
        assertEquals(7, (int) data.getInteger("userId"));
        assertEquals(0, (int) call("https://api.chatapp.example/pay/payment?userId=7", null).getInteger("status"));
    }

    @Test
    public void transferMovesMoneyAndRefusesWrongPassword() throws Exception {
        login("7");
        login("8");
        String send = "{\"message\":\"hi\",\"money\":\"12.5\",\"payType\":\"0\",\"reUserId\":\"8\",\"userId\":\"7\",\"type\":1,\"payPassword\":";
        JSONObject wrong = call(PAY + "transfer/send", send + "\"00000000000000000000000000000000\"}");
        assertEquals(1, (int) wrong.getInteger("code"));
        assertEquals("密码错误", wrong.getString("msg"));
        assertEquals("100.00", balance("7"));
        JSONObject ok = call(PAY + "transfer/send", send + "\"" + PWD.toLowerCase() + "\"}");
        assertEquals(0, (int) ok.getInteger("code"));
        assertEquals("12.50", ok.getJSONObject("data").getString("money"));
        assertEquals("87.50", balance("7"));
        assertEquals("112.50", balance("8"));
        JSONObject records = call(PAY + "records/transaction?page=1&rows=20&userId=8", null);
        assertEquals(0, (int) records.getJSONObject("data").getJSONArray("list").getJSONObject(0).getInteger("reType"));
    }

    @Test
    public void redPacketSentByOneIsOpenedByAnother() throws Exception {
        login("7");
        login("8");
        SendRedResponse sent = (SendRedResponse) execute(new SendRedApi(1, "恭喜", "10", 3, PWD, 0, 1, "7"));
        assertEquals(0, sent.getCode());
        assertEquals("90.00", balance("7"));
        String red = "https://api.redpacket.example/app/reds/";
        String q = "?userid=8&rid=" + sent.getData().getId();
        assertEquals(0, (int) call(red + "open" + q, null).getJSONObject("data").getInteger("isget"));
        JSONObject got = call(red + "get" + q, null).getJSONObject("data");
        assertEquals(0, (int) got.getInteger("isget"));
        assertEquals(100 + got.getDouble("money"), Double.parseDouble(balance("8")), 0.001);
        assertEquals(1, (int) call(red + "get" + q, null).getJSONObject("data").getInteger("isget"));
        JSONObject detail = call(red + "detail" + q, null).getJSONObject("data");
        assertEquals(1, (int) detail.getInteger("usenumber"));
        assertEquals(got.getString("money"), detail.getString("total"));
    }

    @Test
    public void financingBuyNeeds1000AndCancelRefunds() throws Exception {
        System.setProperty("stub.balance", "1500");
        login("7");
        String flb = "https://api.service.example/finacing/regular/regular";
        RequestBody buy = new okhttp3.FormBody.Builder().add("userid", "7").add("depositid", "1").add("money", "999").add("password", PWD).build();
        Response refused = http.newCall(new Request.Builder().url(flb).post(buy).build()).execute();
        assertEquals("起投金额1000元起", JSON.parseObject(refused.body().string()).getString("msg"));
        buy = new okhttp3.FormBody.Builder().add("userid", "7").add("depositid", "1").add("money", "1000").add("password", PWD).build();
        assertEquals(0, (int) JSON.parseObject(http.newCall(new Request.Builder().url(flb).post(buy).build()).execute().body().string()).getInteger("status"));
        assertEquals("500.00", balance("7"));
        JSONObject held = call(flb + "?userid=7&page=1&rows=10&status=0", null).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("4.11", held.getBigDecimal("interest").toPlainString());
        Request cancel = new Request.Builder().url(flb + "/" + held.getString("purchasedid") + "?userid=7").delete().build();
        assertEquals(0, (int) JSON.parseObject(http.newCall(cancel).execute().body().string()).getInteger("status"));
        assertEquals("1500.00", balance("7"));
    }

    @Test
    public void qiniuUploadIsStoredAndServedBack() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        byte[] bytes = new byte[600 * 1024];
        new Random(1).nextBytes(bytes);
        for (int size : new int[]{100, bytes.length}) {
            Files.write(file.toPath(), Arrays.copyOf(bytes, size));
            String key = "avatar/7/" + size + ".jpg";
            final Object[] got = new Object[1];
            new UploadManager(new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).build())
                    .put(file.getPath(), key, QiniuSign.getInstance().signFile(key, ""), (k, info, response) -> got[0] = info, null);
            for (int i = 0; i < 200 && got[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(String.valueOf(got[0]), ((com.qiniu.android.http.ResponseInfo) got[0]).isOK());
            try (Response r = http.newCall(new Request.Builder().url("http://media.chatapp.example/" + key).build()).execute()) {
                assertArrayEquals(Arrays.copyOf(bytes, size), r.body().bytes());
            }
        }
    }
}
