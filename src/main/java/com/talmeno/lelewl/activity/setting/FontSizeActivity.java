/*
 * Lets the user pick the chat message font size on a six-step slider and previews it on three
 * sample messages. initView reads the stored size, turns it into a slider position and loads the
 * current user's avatar into the preview. From then on, each slider change maps the position back
 * to a size, applies it to the previews and saves it through SettingsManager.
 */
package com.talmeno.lelewl.activity.setting;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.widget.SetTextSizeView;

/**
 * 在这里设置字体大小
 */

public class FontSizeActivity extends BaseActivity {
    private ImageView iv_userhead;
    private TextView tv_chatcontent;
    private TextView tv_chatcontent_2;
    private TextView tv_chatcontent_3;
    private SetTextSizeView set_text_size_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        setTitle("字体大小");

        initView();
        
        setListener();
        
        

    }

    private void setListener() {
        set_text_size_view.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int index) {
                // Positions 0–5 map to 14–19 (size = 14 + index, e.g. 3 gives 17). Any other index
                // keeps the standard 15.
                int textSize = 15;
                switch (index) {
                    case 0://最小的
                        textSize = 14;
                        break;
                    case 1://标准的
                        textSize = 15;
                        break;
                    case 2:
                        textSize = 16;
                        break;
                    case 3:
                        textSize = 17;
                        break;
                    case 4:
                        textSize = 18;
                        break;
                    case 5:
                        textSize = 19;
                        break;
                }
                // TextView.setTextSize(float) takes scaled pixels, so the preview follows the
                // system font scale.
                tv_chatcontent.setTextSize(textSize);
                tv_chatcontent_2.setTextSize(textSize);
                tv_chatcontent_3.setTextSize(textSize);

                // The size is saved on every slider change, with no separate confirm step.
                SettingsManager.getInstance().setSettingMsgFontSize(textSize);
            }
        });
    }

    private void initView() {
        iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
        tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
        tv_chatcontent_2 = (TextView) findViewById(R.id.tv_chatcontent_2);
        tv_chatcontent_3 = (TextView) findViewById(R.id.tv_chatcontent_3);
        set_text_size_view = (SetTextSizeView) findViewById(R.id.set_text_size_view);

        Glide.with(this).load("http://avatar.example/" + HTApp.getInstance().getUserInfo().getAvatar()).into(iv_userhead);

        //设置字体大小
        int msgFontSize = SettingsManager.getInstance().getSettingMsgFontSize();
        // The reverse of the slider mapping. A stored size outside 14–19 places the slider on the
        // standard position 1.
        int index = 1;
        switch (msgFontSize) {
            case 14:
                index = 0;
                break;
            case 15:
                index = 1;
                break;
            case 16:
                index = 2;
                break;
            case 17:
                index = 3;
                break;
            case 18:
                index = 4;
                break;
            case 19:
                index = 5;
                break;
        }

        // The listener is attached only after this call in onCreate.
        set_text_size_view.setPositon(index);


    }
}
