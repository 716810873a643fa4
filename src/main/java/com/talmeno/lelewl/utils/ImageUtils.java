/*
 * Bitmap helpers: subsampled decoding bounded by a target size, a grid-style group avatar built
 * from up to nine bitmaps, and PNG saving.
 */
package com.talmeno.lelewl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片工具：按尺寸缩小解码、拼群头像、保存到文件
 */
public class ImageUtils {

    /** 聊天缩略图：长边不超过 480 左右 */
    public static Bitmap decodeScaleImage(String path) {
        return decode(path, 480, 480);
    }

    /** 较小的图：不超过 480x800 左右 */
    public static Bitmap getSmallBitmap(String path) {
        return decode(path, 480, 800);
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubling continues while halving again would still reach the target on either side. For
        // 2000x1500 at 480x480, the sample goes 1→2→4 and stops there (2000/8 = 250), giving about
        // 500x375.
        while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 九宫格群头像：1 张占满；2～4 张每行 2 个；5～9 张每行 3 个。各格等大，整体上下居中，底色浅灰。
     */
    public static Bitmap mergeImages(int width, int height, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#DDDDDD"));
        // Bitmaps beyond the ninth are ignored.
        int count = Math.min(bitmaps.size(), 9);
        // An empty list yields a plain grey square.
        if (count == 0) return result;
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int gap = count == 1 ? 0 : 2;
        // Example for 100x100 and 5 images: 3 columns and 2 rows with a 2 px gap. Each cell is
        // (100-8)/3 = 30 and top is (100-60-2)/2 = 19.
        int cell = (width - gap * (columns + 1)) / columns;
        int top = (height - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            // 最后一行不满时居中
            int inRow = row == rows - 1 ? count - row * columns : columns;
            // Continuing the example, the last row holds 2 images. It starts at (100-60-2)/2 = 19,
            // and each column steps 32.
            int left = (width - inRow * cell - (inRow - 1) * gap) / 2 + column * (cell + gap);
            int y = top + row * (cell + gap);
            // A null source rect scales the whole bitmap into the square cell.
            canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, y, left + cell, y + cell), null);
        }
        return result;
    }

    /** 以 PNG 存到 dir/fileName，返回文件路径；失败返回 null */
    public static String SavaBitmapToSDCard(String dir, String fileName, Bitmap bitmap) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality argument does not matter for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
