package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the PhotoPicker library (me.iwf.photopicker, not served): the builder opens
 * {@link PhotoPickerActivity}, the device's picture list, which answers with the chosen paths
 * under {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int count = 9;
        private boolean showGif;

        public PhotoPickerBuilder setPhotoCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Ignored here, so no camera cell appears; the library adds one when this is true.
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        /**
         * Ignored here; the library previews a tapped photo when enabled.
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        private Intent intent(Context context) {
            return new Intent(context, PhotoPickerActivity.class).putExtra(EXTRA_MAX_COUNT, count).putExtra(EXTRA_SHOW_GIF, showGif);
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(intent(activity), requestCode);
        }

        public void start(Context context, Fragment fragment, int requestCode) {
            fragment.startActivityForResult(intent(context), requestCode);
        }
    }
}
