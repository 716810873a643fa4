/*
 * Presenter contract for building a QR code from an action name and an id.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import com.talmeno.lelewl.activity.BasePresenter;

public interface QrCodeBasePrester extends BasePresenter {
    void CreateQrCode(String action, String userId);

    void onDestory();
}
