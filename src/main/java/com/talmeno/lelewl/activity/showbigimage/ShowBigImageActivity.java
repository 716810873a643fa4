/*
 * Displays one local image file full screen, scaled to fit inside the window, and closes when the
 * image is tapped.
 */
package com.talmeno.lelewl.activity.showbigimage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;

import java.io.File;

/**
 * 显示一张本地大图；extra localPath，点击关闭
 */
public class ShowBigImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ImageView built in code is the whole content view, so no layout file is involved.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // Glide reads the path from the "localPath" extra and shows default_image until the file
        // is decoded; a missing extra makes new File throw NullPointerException.
        Glide.with(this).load(new File(getIntent().getStringExtra("localPath"))).placeholder(R.drawable.default_image).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
