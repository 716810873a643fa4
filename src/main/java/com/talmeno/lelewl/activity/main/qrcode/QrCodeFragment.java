/*
 * Fragment that shows a QR code with the owner's avatar and name, plus either an address or a
 * validity note. onCreateView inflates the layout, binds the views, then reads "action" and
 * "userId" from the host activity's intent. It asks the presenter to build the code, and the
 * presenter answers through showQrCode or showError. For a group it shows the group name, a local
 * avatar file and then the server avatar; otherwise it shows the logged-in user's avatar,
 * nickname, province and city. A presenter must already be attached through setPresenter before
 * the view is created, and onDestroy detaches it.
 */
package com.talmeno.lelewl.activity.main.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QrCodeFragment extends Fragment implements QrCodeView {

    private final String TAG = QrCodeFragment.class.getSimpleName();
    private ImageView iv_head;
    private QrCodePrester prester;
    private TextView tv_name;
    /**
     * imageView shows the generated code, while iv_head shows the avatar.
     */
    private ImageView imageView;
    private TextView tv_address;
    private TextView tv_qrcode_tip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.activity_qrcode_generate, container, false);
        initView(mRoot);
        // getData needs the views bound by initView, so this order matters.
        getData();
        return mRoot;
    }

    private void getData() {
        // Both values come from the host activity's intent; for a group, the userId extra is the
        // id used to look the group up.
        String action = getBaseActivity().getIntent().getStringExtra("action");
        final String userId = getBaseActivity().getIntent().getStringExtra("userId");
        // The presenter builds the code on this thread and calls showQrCode or showError before
        // the text fields below are filled.
        prester.CreateQrCode(action, userId);

        if (action.equals("group")) {
            String sevendate = QrCodeFragment.getSevendate();
            // The tip embeds the date seven days from now, as produced by getSevendate.
            tv_qrcode_tip.setText("该二维码7天内("+sevendate+"前)有效，重新进入将更新");
            HTGroup group = HTClient.getInstance().getGroupManager().getGroupLocal(userId);
            if (group != null) {
                tv_name.setText(group.getGroupName());
                try {
                    // The local image is loaded only when the path is non-empty, is not an http
                    // URL and the file exists; any exception is recorded rather than breaking view
                    // creation.
                    if (!TextUtils.isEmpty(group.getImgUrl()) && !group.getImgUrl().startsWith("http") && FileUtil.isFileExist(group.getImgUrl()))
                        Glide.with(getContext()).load(group.getImgUrl()).error(R.drawable.default_user_avatar).into(iv_head);
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
                // The server avatar is fetched afterwards and, if it arrives, replaces the local
                // one; only onTransObj acts, and it receives the image URL as a string.
                HTClient.getInstance().getGroupManager().getGroupHeadPic(userId, new HTClient.HTCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onTransObj(Object obj) {
                        String string = (String) obj;
                        // getContext() is null once the fragment is detached, so a late callback
                        // then skips loading.
                        if (!TextUtils.isEmpty(string) && getContext() != null)
                            Glide.with(getContext()).load(string).error(R.drawable.default_user_avatar).into(iv_head);
                    }

                    @Override
                    public void onProgress(int current) {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }
        } else {
            // Every non-group action, transform included, shows the current user's profile rather
            // than the id passed in.
            Glide.with(getContext()).load("http://avatar.example/" + HTApp.getInstance().getUserInfo().getAvatar()).error(R.drawable.default_user_avatar).into(iv_head);
            tv_name.setText(HTApp.getInstance().getUserInfo().getNick());
            String province = HTApp.getInstance().getUserInfo().getProvince();
            String city = HTApp.getInstance().getUserInfo().getCity();
            // Province and city are joined with a single space.
            tv_address.setText(province + " " + city);
        }

    }

    /**
     * Adds seven to the day of month; Calendar normalises the overflow into the next month, so day
     * 28 of a 30-day month becomes day 5. The result is formatted as a two-digit month and day
     * with Chinese unit characters.
     */
    public static String getSevendate() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DATE, now.get(Calendar.DATE) + 7);
        Date date = now.getTime();
        SimpleDateFormat timeformat = new java.text.SimpleDateFormat("MM月dd日");
        String time = timeformat.format(date);
        return time;
    }

    private void initView(View mRoot) {
        iv_head = (ImageView) mRoot.findViewById(R.id.iv_head);
        tv_name = (TextView) mRoot.findViewById(R.id.tv_name);
        imageView = (ImageView) mRoot.findViewById(R.id.code_image);
        tv_address = (TextView) mRoot.findViewById(R.id.tv_address);
        tv_qrcode_tip = (TextView) mRoot.findViewById(R.id.tv_qrcode_tip);
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void showError(String msg) {
        T.showShort(msg);

    }

    @Override
    public void setPresenter(QrCodePrester presenter) {
        prester = presenter;
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        // Lets the presenter drop its reference to this fragment before the fragment is torn down.
        prester.onDestory();
        super.onDestroy();
    }
}
