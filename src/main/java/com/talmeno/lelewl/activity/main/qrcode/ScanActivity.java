/*
 * Lets the user pick one gallery image, reads a QR code from it and opens the screen named by the
 * code's JSON action. onCreate starts the picker at once without setting a layout.
 * onActivityResult decodes the first chosen path and then finishes in every case: cancel, failed
 * decode or a screen opened. decode scales the image to the display and returns null on failure,
 * and open turns null or non-JSON content into a toast.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.group.AddGroupConfirmActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;
import com.talmeno.lelewl.utils.T;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * 扫一扫：从相册选一张图片（PhotoPicker），用 zxing 读出二维码，按 action 打开名片（user）、加群（group）或转账（transform）
 */
public class ScanActivity extends BaseActivity {
    /**
     * Passed to the picker. onActivityResult does not check it and treats any OK result as the
     * pick.
     */
    private static final int REQUEST_CODE_LOCAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start(this, REQUEST_CODE_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty selection skips decoding but still reaches finish below.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && !photos.isEmpty()) {
                open(decode(photos.get(0)));
            }
        }
        finish();
    }

    /**
     * 图片里二维码的内容，读不出时为 null
     */
    private static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The longest screen side caps the decoded size.
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits, using integer division. A 4000x3000
        // image with a cap of 1920 gives 4000 > 1920, then 2000 > 1920, then 1000, so it decodes
        // at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // An unreadable file makes decodeFile return null, handled just below.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with stride w, so the bitmap can be recycled before
        // the slower decode.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        try {
            // HybridBinarizer reduces luminance to black and white for the reader. Not finding or
            // not reading a code raises a ReaderException, which becomes null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void open(String content) {
        JSONObject object = null;
        try {
            // Text that is not JSON throws JSONException, leaving object null.
            object = JSON.parseObject(content);
        } catch (JSONException e) {
            // 不是本应用的二维码
        }
        // Content with no action gives null, which matches no constant and falls through to the
        // toast.
        String action = object == null ? null : object.getString("action");
        if (HTAction.ACTION_QCODE_USER.equals(action)) {
            startActivity(new Intent(this, UserDetailsActivity.class).putExtra("userId", object.getString("userId")));
        } else if (HTAction.ACTION_QCODE_GROUP.equals(action)) {
            startActivity(new Intent(this, AddGroupConfirmActivity.class).putExtra("groupId", object.getString("groupId")));
        } else if (HTAction.ACTION_QCODE_TRANSFORM.equals(action)) {
            // The transfer screen gets type 3, the receiver and the amount from the code. The
            // amount stays a string.
            startActivity(new Intent(this, SubTransferAccountsActivity.class)
                    .putExtra(SubTransferAccountsActivity.TYPE, 3)
                    .putExtra(SubTransferAccountsActivity.RECEIVER_USERID, object.getString("userId"))
                    .putExtra(SubTransferAccountsActivity.MONEY, object.getString("money")));
        } else {
            T.showShort(R.string.scan_no_qrcode);
        }
    }
}
