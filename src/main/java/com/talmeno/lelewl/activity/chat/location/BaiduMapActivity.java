/*
 * Shows a location as text in one of two modes chosen by the action extra. With action "1" it
 * displays the latitude, longitude and address passed in. Otherwise it starts a Baidu
 * LocationClient for one fix in bd09ll coordinates, turns the accepted fix into an address with
 * Android's Geocoder, shows it and adds a send button. Sending draws a 400 by 240 picture with a
 * red dot and the address, saves it under the temp path, and returns the coordinates, address and
 * picture path with RESULT_OK.
 */
package com.talmeno.lelewl.activity.chat.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.util.List;
import java.util.Locale;

/**
 * 位置：action="1" 时显示消息里的位置（latitude, longitude, address）；
 * 否则定位当前位置，点"发送"返回 latitude, longitude, address 及位置截图 thumbnailPath
 */
public class BaiduMapActivity extends BaseActivity {
    /**
     * Created only in locating mode, so onDestroy checks it for null.
     */
    private LocationClient locationClient;
    private TextView tvLocation;
    /**
     * The values last shown; sendLocation returns these, so showLocation must run before it.
     */
    private double latitude, longitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(getString(R.string.attach_location));
        tvLocation = new TextView(this);
        tvLocation.setPadding(30, 30, 30, 30);
        ((ViewGroup) findViewById(R.id.contentFrame)).addView(tvLocation);
        // The action extra is compared as the string "1", not as a number.
        if ("1".equals(getIntent().getStringExtra("action"))) {
            showLocation(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0),
                    getIntent().getStringExtra("address"));
            return;
        }
        tvLocation.setText(R.string.locating);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops after the first callback, so only one fix is handled.
                locationClient.stop();
                int locType = location.getLocType();
                // Only GPS, network, offline and cache fix types are accepted; any other type
                // leaves the locating text on screen and adds no send button.
                if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                        && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation) {
                    T.showShort(R.string.unable_to_get_loaction);
                    return;
                }
                showLocation(location.getLatitude(), location.getLongitude(), addressOf(location.getLatitude(), location.getLongitude()));
                // The send button appears only after showLocation has set the fields, so
                // sendLocation has coordinates and an address to use.
                showRightTextView(getString(R.string.button_send), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendLocation();
                    }
                });
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A span of 0 asks for a single location instead of periodic updates.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void showLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        // Shows the address on one line and the coordinates on the next.
        tvLocation.setText(address + "\n" + latitude + ", " + longitude);
    }

    /**
     * Returns the first address line of a single reverse-geocoding match; if there is no match or
     * the lookup throws, returns the coordinates with five decimals, so 39.915, 116.404 gives
     * "39.91500, 116.40400".
     */
    private String addressOf(double latitude, double longitude) {
        try {
            List<Address> list = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
            // 无法反查地址时用坐标
        }
        return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
    }

    /**
     * 位置截图：标出所在点并写上地址
     */
    private void sendLocation() {
        // Fixed 400x240 canvas: the dot is centred horizontally at (200, 100) with radius 16, and
        // the address is drawn in 20px text from x 10 on baseline 200, so text past the right edge
        // is cut off.
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(200, 100, 16, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(address, 10, 200, paint);
        // The current millisecond in the file name keeps separate sends from writing to the same
        // file.
        String thumbnailPath = ImageUtils.SavaBitmapToSDCard(HTPathUtils.getInstance().getLocalTempPath().getAbsolutePath(),
                "location_" + System.currentTimeMillis() + ".png", bitmap);
        setResult(RESULT_OK, new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("address", address).putExtra("thumbnailPath", thumbnailPath));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the client in case the screen closes before a fix arrives.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
