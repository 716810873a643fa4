package com.talmeno.lelewl.utils;

import android.app.Activity;

import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The pay password input: each digit is reported, and the sixth hands over the whole password once.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPasswordViewTest {

    @Test
    public void reportsTheFullPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridPasswordView pswView = new GridPasswordView(activity);
        final List<String> heard = new ArrayList<>();
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                heard.add("changed " + psw);
            }

            @Override
            public void onInputFinish(String psw) {
                heard.add("finish " + psw);
            }
        });
        for (char c : "1234567".toCharArray()) {
            pswView.append(String.valueOf(c));
        }
        assertEquals("finish 123456", heard.get(heard.size() - 1));
        assertEquals(7, heard.size());
        pswView.clearPassword();
        assertEquals("changed ", heard.get(7));
    }
}
