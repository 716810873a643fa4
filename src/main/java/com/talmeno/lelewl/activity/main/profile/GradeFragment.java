/*
 * Shows the signed-in user's level as text, reading the cached user info from HTApp each time the
 * view is created.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;

public class GradeFragment extends Fragment {

    private TextView tv_grade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grade, container, false);
        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
        String userlevel = userInfo.getUserlevel();
        // The stored level string follows a fixed prefix, so "3" displays as "VIP 3".
        tv_grade.setText("VIP "+userlevel);
        return view;
    }

}
