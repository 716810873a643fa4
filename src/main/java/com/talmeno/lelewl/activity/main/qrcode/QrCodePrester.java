/*
 * Presenter that encodes a small JSON payload into a QR bitmap of at least 500 by 500 pixels and
 * hands it to the view. CreateQrCode builds the payload from the action, generateQRCode encodes it
 * with ZXing, and bitMatrix2Bitmap turns the module matrix into black and white pixels. Encoding
 * failures are passed to the view's showError.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.client.HTClient;

public class QrCodePrester implements QrCodeBasePrester {

    private String TAG = QrCodePrester.class.getSimpleName();

    private QrCodeView codeView;

    public QrCodePrester(QrCodeView codeView) {
        this.codeView = codeView;
        // The view receives its presenter here, so the view can call CreateQrCode once it is
        // created.
        this.codeView.setPresenter(this);
    }


    @Override
    public void start() {

    }

    @Override
    public void onDestory() {
        codeView = null;
    }


    public void CreateQrCode(String action, String userId) {
        LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
        JSONObject object = new JSONObject();
        // Payload by action: user uses the logged-in user's id and ignores the argument; group
        // looks the group up locally by the argument; transform uses the given id with a fixed
        // money value of "0.00". Any other action leaves the object empty, so "{}" is encoded.
        if (action.equals("user")) {
            object.put("action", "user");
            object.put("userId", userInfo.getUserId());
        } else if (action.equals("group")) {
            HTGroup group = HTClient.getInstance().getGroupManager().getGroupLocal(userId);
            object.put("action", "group");
            object.put("groupId", group.getGroupId());
        } else if (action.equals("transform")) {// 转账的二维码
            object.put("action", "transform");
            object.put("userId", userId);
            object.put("money", "0.00");
        }
        try {
            Bitmap bitmap = generateQRCode(object.toJSONString());
            codeView.showQrCode(bitmap);
        } catch (WriterException e) {
            codeView.showError(e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Copies the matrix into a row-major pixel array: column i, row j lands at i + j*w, so (3, 2)
     * in a 500-wide matrix goes to index 1003. Set modules become black and the others white.
     */
    private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = matrix.get(i, j) ? Color.BLACK : Color.WHITE;
                rawData[i + (j * w)] = color;
            }
        }

        // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content      内容
     */
    public Bitmap generateQRCode(String content) throws WriterException {
        Log.d(TAG, "二维码:" + content);
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // The matrix is at least 500 by 500, and ZXing scales the symbol and its margin to fill
        // it.
        BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 500, 500);
        return bitMatrix2Bitmap(encode);
    }
}
