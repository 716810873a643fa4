/*
 * View contract that displays the generated QR bitmap or an error message.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import android.graphics.Bitmap;

import com.talmeno.lelewl.activity.BaseView;

public interface QrCodeView extends BaseView<QrCodePrester> {
    void showQrCode(Bitmap bitmap);

    void showError(String message);
}
