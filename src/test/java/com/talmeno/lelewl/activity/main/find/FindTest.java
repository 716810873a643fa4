/*
 * Tests the find tab's scan and one-key send rows for account A; start logs A in and opens the
 * main screen after B has added A as a friend. Scanning is driven without a camera. picture
 * renders a QR code into a PNG in the cache directory, and scan presses the row and answers the
 * picker that ScanActivity starts with that file's path. Each code is a JSON object whose action
 * picks the screen that opens next: user details, a transfer with the money prefilled, or group
 * joining. A picture with no code produces a toast and closes the scanner. The one-key test checks
 * that B receives the text through the relay.
 */
package com.talmeno.lelewl.activity.main.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.network.contact.AddOrDeleteFriendApi;
import com.talmeno.api.network.contact.CreateGroupApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.TestHTApp;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.chat.forward.ForwardSingleActivity;
import com.talmeno.lelewl.activity.chat.forward.OneKeySendActivity;
import com.talmeno.lelewl.activity.chat.group.AddGroupConfirmActivity;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.activity.main.qrcode.ScanActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;
import com.talmeno.sdk.client.HTClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;
import stub.server.NodeApi;
import stub.server.StubServer;

import static com.talmeno.lelewl.TestHTApp.account;
import static com.talmeno.lelewl.TestHTApp.call;
import static com.talmeno.lelewl.TestHTApp.logIn;
import static com.talmeno.lelewl.TestHTApp.next;
import static com.talmeno.lelewl.TestHTApp.sendText;
import static com.talmeno.lelewl.TestHTApp.shownFragment;
import static com.talmeno.lelewl.TestHTApp.text;
import static com.talmeno.lelewl.TestHTApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab's scan (user, group and payment codes; joining a group) and one-key send rows. Account A is this app from its main screen; B, A's friend,
 * is another device driven by raw HTTP against the node API and the IM relay.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    private StubServer server;
    private LoginResponse.ResponseDataBean b;
    private String idA, idB;
    /**
     * Shared by row, picture (for its cache directory) and scan, so every scan starts from the
     * same main screen.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = StubServer.create().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginResponse.ResponseDataBean a = account("13900000051");
        b = account("13900000052");
        idA = "" + a.getUserId();
        idB = "" + b.getUserId();
        // B adds A before A logs in, which makes B a contact for the forwarding test.
        call(new AddOrDeleteFriendApi(idB, b.getTokenId(), "" + a.getUserId(), "0"));
        logIn(a);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> EMClient.getInstance().isConnected());
    }

    @After
    public void stop() throws Exception {
        TestHTApp.endSession(server);
    }

    /** Presses the find tab's row. */
    private void row(int id) {
        shownFragment(main, FindFragment.class).getView().findViewById(id).performClick();
    }

    /** A PNG picture of a QR code holding content (none when null), 300 px as the app's QR screens draw it. */
    private File picture(String content) throws Exception {
        // Starts from a 300 × 300 white canvas; each set cell of the 300 × 300 matrix is then
        // painted black, pixel by pixel.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (content != null) {
            // QRCodeWriter scales the code to the requested 300 × 300 size, so matrix and bitmap
            // coordinates match one to one.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = File.createTempFile("qrcode", ".png", main.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the black and
            // white pixels are kept exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Scans the picture from the 扫一扫 row: the picker it opens answers with the picture. */
    private ScanActivity scan(File picture) throws Exception {
        row(R.id.re_scan);
        ScanActivity scan = next(main, ScanActivity.class);
        // The first intent ScanActivity starts for a result is treated as the picker; the reply
        // carries a one-element list of paths under PhotoPicker.KEY_SELECTED_PHOTOS.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(picture.getPath()))));
        return scan;
    }

    @Test
    public void scannedCodesOpenUserDetailsAndThePrefilledTransferAndNoCodeIsTold() throws Exception {
        // A "user" action code with B's id opens B's details, whose name field shows B's number
        // once loaded.
        UserDetailsActivity details = next(scan(picture("{\"action\":\"user\",\"userId\":\"" + idB + "\"}")), UserDetailsActivity.class);
        waitFor(() -> "13900000052".equals(text(details, R.id.tv_name)));

        // A "transform" code carrying money "12.50" opens the transfer screen with the amount
        // already set; B's name arrives later.
        SubTransferAccountsActivity transfer = next(scan(picture("{\"money\":\"12.50\",\"action\":\"transform\",\"userId\":\"" + idB + "\"}")),
                SubTransferAccountsActivity.class);
        assertEquals("12.50", text(transfer, R.id.tv_money));
        waitFor(() -> "13900000052".equals(text(transfer, R.id.tv_name)));

        // A blank picture holds no code, so the scan_no_qrcode toast appears and the scanner
        // finishes.
        ScanActivity none = scan(picture(null));
        waitFor(() -> main.getString(R.string.scan_no_qrcode).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(none.isFinishing());
    }

    @Test
    public void scannedGroupCodeJoinsTheGroupThenOpensItsChatAndAnUnknownGroupIsTold() throws Exception {
        LoginResponse.ResponseDataBean c = account("13900000053");
        // B creates the group with C, so it has 2 members before A joins, which is the count the
        // confirm screen shows.
        String gid = call(new CreateGroupApi(idB, b.getTokenId(), "" + c.getUserId())).getResponseData().getGroupId();
        String code = "{\"action\":\"group\",\"groupId\":\"" + gid + "\"}";
        AddGroupConfirmActivity join = next(scan(picture(code)), AddGroupConfirmActivity.class);
        waitFor(() -> "2".equals(text(join, R.id.tv_member_count)));
        join.findViewById(R.id.btn_confirm).performClick();
        waitFor(join::isFinishing);
        // Joining is checked both in the server's member list and locally, where getImIn returns 1
        // for the group.
        assertTrue(NodeApi.groupMembers(gid).contains(idA));
        assertEquals(1, HTClient.getInstance().getGroupManager().getGroupLocal(gid).getImIn());

        // 已在群里：直接进入群聊
        AddGroupConfirmActivity member = next(scan(picture(code)), AddGroupConfirmActivity.class);
        waitFor(member::isFinishing);
        Intent chat = shadowOf(member).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, chat.getStringExtra("userId"));

        // 没有这个群：提示后关闭
        AddGroupConfirmActivity unknown = next(scan(picture("{\"action\":\"group\",\"groupId\":\"1\"}")), AddGroupConfirmActivity.class);
        waitFor(unknown::isFinishing);
        assertEquals("群不存在或二维码过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeySendFromTheFindTabReachesAContact() throws Exception {
        TestHTApp.Peer peerB = new TestHTApp.Peer(idB);
        // Waits until B is in the local contact map, so the forward screen can list B.
        waitFor(() -> HTClient.getInstance().getContactManager().getContactMap().containsKey(idB));
        row(R.id.re_onekey_send);
        OneKeySendActivity oneKey = next(main, OneKeySendActivity.class);
        // Sending text from the one-key screen opens ForwardSingleActivity to choose a target.
        sendText(oneKey, "一键发送");
        ForwardSingleActivity forward = next(oneKey, ForwardSingleActivity.class);
        ListView targets = forward.findViewById(R.id.list);
        targets.performItemClick(null, 1, 1); // 第一行是选群，其后是好友 B
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button confirms the send. The forward screen finishing
        // marks completion, and B's copy must carry the same text in body.message.
        waitFor(forward::isFinishing);
        assertEquals("一键发送", peerB.message("一键发送").getJSONObject("body").getString("message"));
    }
}
