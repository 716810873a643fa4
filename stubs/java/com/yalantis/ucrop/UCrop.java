package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

/**
 * Stand-in for uCrop (com.yalantis.ucrop, not served): the members the app calls, handing the crop on
 * to the served android-crop library (square crop into the destination, capped at the given size).
 */
public class UCrop {
    private final Crop crop;

    private UCrop(Uri source, Uri destination) {
        crop = Crop.of(source, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        crop.withAspect((int) x, (int) y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        crop.withMaxSize(width, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        crop.start(activity, requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return Crop.getOutput(intent);
    }
}
