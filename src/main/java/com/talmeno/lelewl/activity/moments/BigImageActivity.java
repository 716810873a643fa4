/*
 * Full-screen pager over the images extra, loaded by Glide either as URLs or as local files
 * depending on isNetUrl. Tapping any image closes the screen. ViewPager creates pages on demand
 * and destroyItem removes them, and the start page comes from the page extra clamped to at least
 * 0.
 */
package com.talmeno.lelewl.activity.moments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;

import java.io.File;

/**
 * 大图浏览：extras images（本地路径或网址）、page（起始页，-1 为第一张）、isNetUrl
 */
public class BigImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass images, since getCount reads its length directly.
        final String[] images = getIntent().getStringArrayExtra("images");
        final boolean isNetUrl = getIntent().getBooleanExtra("isNetUrl", false);
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(BigImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // One flag covers every page, so all entries must be of the same kind.
                if (isNetUrl) {
                    Glide.with(BigImageActivity.this).load(images[position]).placeholder(R.drawable.default_image).into(imageView);
                } else {
                    Glide.with(BigImageActivity.this).load(new File(images[position])).placeholder(R.drawable.default_image).into(imageView);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // ViewPager expects instantiateItem to add the page to the container itself.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A page of -1 or any negative value opens the first image, and 2 opens the third.
        // ViewPager keeps too-large values within range.
        pager.setCurrentItem(Math.max(0, getIntent().getIntExtra("page", 0)));
    }
}
