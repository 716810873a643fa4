package com.talmeno.api;

import android.app.Application;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.network.collection.CollectMessageApi;
import com.talmeno.api.network.collection.GetCollectionApi;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.network.contact.FriendIdsApi;
import com.talmeno.api.network.contact.GroupListApi;
import com.talmeno.api.network.me.MyDetailInfoApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.api.response.auth.RegisterResponse;
import com.talmeno.api.response.collection.GetCollectionResponse;
import com.talmeno.api.response.contact.CreateGroupReponse;
import com.talmeno.api.response.contact.FriendIdsResponse;
import com.talmeno.api.response.contact.GroupListResponse;
import com.talmeno.api.response.me.MyDetailInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.NodeApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NodeApiTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static <T> T call(HttpAbstractTask<T> task) {
        return task.parseResponse(TaskExecuter.executeNow(task));
    }

    /** GetCodeApi needs HTApp, so the code is asked for with the same form. */
    private static void getCode(String phone) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url("https://node.chat.example/api/user/getcode")
                .post(new FormBody.Builder().add("mobilenum", phone).add("action", "0").build()).build())
                .execute().close();
    }

    private static LoginResponse.ResponseDataBean account(String phone) throws Exception {
        getCode(phone);
        assertEquals(10000, call(new RegisterApi(phone, PWD, NodeApi.lastCode(phone))).getResponseCode());
        return call(new LoginApi(phone, PWD)).getResponseData();
    }

    @Test
    public void registerLoginAndReadMyDetails() throws Exception {
        String phone = "13800000001";
        getCode(phone);
        RegisterResponse reg = call(new RegisterApi(phone, PWD, NodeApi.lastCode(phone)));
        assertEquals(10000, reg.getResponseCode());
        // 密码不区分大小写；登录名可以是用户 id
        LoginResponse login = call(new LoginApi("" + reg.getResponseData().getUserId(), PWD.toLowerCase()));
        assertEquals(10000, login.getResponseCode());
        MyDetailInfoResponse me = call(new MyDetailInfoApi("" + login.getResponseData().getUserId(),
                login.getResponseData().getTokenId()));
        assertEquals(phone, me.getResponseData().getDataList().get(0).getLoginName());
        assertEquals(reg.getResponseData().getUserId(), me.getResponseData().getDataList().get(0).getUserId());
    }

    @Test
    public void addedFriendShowsInTheOtherAccountsIds() throws Exception {
        LoginResponse.ResponseDataBean a = account("13800000002");
        LoginResponse.ResponseDataBean b = account("13800000003");
        call(new AddOrDeleteFriendApi("" + a.getUserId(), a.getTokenId(), "" + b.getUserId(), "0"));
        FriendIdsResponse ids = call(new FriendIdsApi("" + b.getUserId(), b.getTokenId()));
        assertEquals(Collections.singletonList("" + a.getUserId()), ids.getResponseData().getFriendIds());
    }

    @Test
    public void createdGroupIsListedForItsMembers() throws Exception {
        LoginResponse.ResponseDataBean a = account("13800000004");
        LoginResponse.ResponseDataBean b = account("13800000005");
        CreateGroupReponse created = call(new CreateGroupApi("" + a.getUserId(), a.getTokenId(), "" + b.getUserId()));
        GroupListResponse list = GsonUtils.parse(GroupListResponse.class,
                TaskExecuter.executeNow(new GroupListApi("" + b.getUserId(), b.getTokenId())));
        assertEquals(created.getResponseData().getGroupId(), list.getResponseData().getDataList().get(0).getGroupId());
        assertEquals("" + a.getUserId(), list.getResponseData().getDataList().get(0).getGroupOwner());
    }

    @Test
    public void collectedMessageIsListed() throws Exception {
        LoginResponse.ResponseDataBean a = account("13800000006");
        String data = "[{\"userId\":\"" + a.getUserId() + "\",\"msgId\":\"m1\",\"from\":\"" + a.getUserId()
                + "\",\"to\":\"9\",\"msgTime\":1700000000000,\"chatType\":1,\"msgType\":2,\"body\":{\"content\":\"hi\"},\"ext\":{}}]";
        assertEquals(10000, call(new CollectMessageApi("" + a.getUserId(), a.getTokenId(), data)).getResponseCode());
        GetCollectionResponse.ResponseDataBean.FavInfo fav = call(new GetCollectionApi("" + a.getUserId(),
                a.getTokenId())).getResponseData().getDataList().get(0);
        assertEquals("m1", fav.getMsgGuid());
        assertEquals("1700000000000", fav.getMsgTime());
        assertEquals("hi", com.alibaba.fastjson.JSON.parseObject(fav.getBody()).getString("content"));
    }

    @Test
    public void wrongPasswordUnknownUserAndStaleTokenAreRefused() throws Exception {
        LoginResponse.ResponseDataBean a = account("13800000007");
        assertEquals(-2, call(new LoginApi("13800000007", "0" + PWD.substring(1))).getResponseCode());
        assertEquals(-1, call(new LoginApi("13900000000", PWD)).getResponseCode());
        // 再次登录后旧的 tokenid 失效
        call(new LoginApi("13800000007", PWD));
        assertEquals(10009, call(new MyDetailInfoApi("" + a.getUserId(), a.getTokenId())).getResponseCode());
    }

    @Test
    public void registerWithAnotherCodeIsRefused() throws Exception {
        getCode("13800000008");
        String wrong = NodeApi.lastCode("13800000008").equals("000000") ? "000001" : "000000";
        assertEquals(1026, call(new RegisterApi("13800000008", PWD, wrong)).getResponseCode());
        assertNotEquals(10000, call(new LoginApi("13800000008", PWD)).getResponseCode());
    }
}
