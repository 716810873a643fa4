/*
 * Shows the signed-in user's profile tab: avatar, nickname, account number and level icon, plus
 * rows that open related screens. Once the host activity is created, it registers for event-bus
 * updates, wires click listeners, paints from the cached user info, then refreshes from the
 * server. The refresh runs two independent requests. One copies the server profile into the shared
 * HTApp user info and repaints. The other checks payment-password status and may open the password
 * screen, or log in again and retry. Edits made elsewhere arrive as event-bus messages that patch
 * single fields in place.
 */
package com.talmeno.lelewl.activity.main.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.me.MyDetailInfoApi;
import com.talmeno.api.response.me.MyDetailInfoResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.about.PrivacyActivity;
import com.talmeno.lelewl.activity.main.collection.FavoMainActivity;
import com.talmeno.lelewl.activity.main.fulebao.activity.FulebaoActivity;
import com.talmeno.lelewl.activity.main.profile.info.profile.ProfileActivity;
import com.talmeno.lelewl.activity.main.qrcode.MyQrActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.PasswordActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.WalletActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.activity.moments.MomentsFriendActivity;
import com.talmeno.lelewl.activity.setting.SettingMainActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFragment extends Fragment implements View.OnClickListener, MeContract.View {

    private ImageView ivAvatar;
    private TextView tvNick;
    private TextView tvFxid;
    private ImageView iv_grade;

    private MePresenter mePresenter;

    /**
     * The presenter is created on attach; its constructor calls setPresenter, which is a no-op
     * here, so the fragment keeps its own reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mePresenter = new MePresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * This runs here rather than in onCreateView because initView and setListener look up views
     * through getView, which needs the inflated layout. The registration pairs with the unregister
     * in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusUtil.register(this);
        setListener();
        initView(HTApp.getInstance().getUserInfo());
        downData();
    }

    /**
     * start is empty in MePresenter, so resuming triggers no reload; fresh data arrives only
     * through downData and events.
     */
    @Override
    public void onResume() {
        super.onResume();
        mePresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * 获取用户信息
     */
    private void downData() {
        // Profile request: on a success code, the first entry of the returned list overwrites the
        // cached user fields, is stored back into HTApp and is repainted through updateInfoUI. A
        // failing code changes nothing.
        TaskExecuter.execute(new MyDetailInfoApi(HTApp.getInstance().getUserInfo().getUserId(),HTApp.getInstance().getUserInfo().getTokenid()), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int what, Object result) {
                MyDetailInfoResponse myDetailInfoResponse = (MyDetailInfoResponse) result;
                if (myDetailInfoResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                    LocalUserInfo item = HTApp.getInstance().getUserInfo();
                    MyDetailInfoResponse.ResponseDataBean.DataListBean dataListBean = myDetailInfoResponse.getResponseData().getDataList().get(0);
                    // Both the cached info and the first list entry are checked before any field
                    // is copied.
                    if (item != null && dataListBean != null) {
                        item.setUserId(dataListBean.getUserId() + "");
                        item.setVersion(dataListBean.getVersion());
                        item.setNick(dataListBean.getNickName());
                        item.setAddress(dataListBean.getAddress());
                        item.setCity(dataListBean.getCity());
                        item.setCountry(dataListBean.getCountry());
                        item.setProvince(dataListBean.getProvince());
                        item.setEmail(dataListBean.getEmail());
                        // The phone field is filled from the login name the server returns.
                        item.setPhone(dataListBean.getLoginName());
                        item.setSex(dataListBean.getSex());
                        item.setSign(dataListBean.getSignature());
                        item.setAvatar(dataListBean.getFaceName());
                        // The numeric level becomes a string, so 3 becomes "3", the form that
                        // updateInfoUI matches against.
                        item.setUserlevel(dataListBean.getUserLevel()+"");
                        item.setCircle_background(dataListBean.getCircleBackground());
                        item.setIsStu(dataListBean.getIsStu());
                        // Storing the object back makes the new values visible to other screens
                        // that read HTApp's user info, such as GradeFragment.
                        HTApp.getInstance().setUserInfo(item);
                        updateInfoUI(item);
                    }
                }
            }
        });

        // 请求用户是否设置过支付密码
        String temtokenurl = "https://api.chatapp.example/pay/payment?userId=" + HTApp.getInstance().getUserInfo().getUserId();
        // Payment-password status request, sent alongside the profile request without waiting for
        // it.
        RequestParams params = new RequestParams(temtokenurl);

        // The session cookie is attached only when the client model exists; otherwise the request
        // goes out without it.
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }

        Callback.CommonCallback callbackTemTok = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                int status = codeInfo.getStatus();
                switch (status){
                    // Status 0 opens the password screen with TYPE set to 1.
                    case 0:
                        Intent intent = new Intent(getContext(), PasswordActivity.class);
                        intent.putExtra("TYPE", 1);
                       startActivity(intent);
                        break;
                    // Status 1002 logs in again and then reruns all of downData, so the profile
                    // request is repeated too.
                    case 1002:
                        // 重新登录后再次请求
                        BackGroupTasks.getInstance().loginShop(getBaseContext(), new HTClient.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                downData();
                            }
                        });
                        break;
                    // Any other status is ignored.
                    default:

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures show a short toast and do not affect the profile request.
                T.showShort("网络异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        };

        // xUtils delivers the result to the callback above; nothing waits here.
        x.http().get(params, callbackTemTok);

    }

    /**
     * Delivered on the main thread, so views can be changed directly. Only action_update_info is
     * handled. Its payload is a JSON object whose type selects the single field to update, and
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevMessages(UIMessageEvent event) {
        String action = event.getAction();
        if (action.equals("action_update_info")) {
            JSONObject jsonObject = (JSONObject) event.getMsgObject();
            String type = jsonObject.getString("type");
            if ("avatar".equals(type)) {
                // The stored avatar value is a path appended to the media host base, as in
                // initView and updateInfoUI.
                String avatar = "http://media.chatapp.example/" + jsonObject.getString("avatar");
                Glide.with(this).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user_avatar).into(ivAvatar);
            } else if ("fxid".equals(type)) {
                String fxid = jsonObject.getString("fxid");
                tvFxid.setText(getString(R.string.mixin_number) + fxid);
            } else if ("nick".equals(type)) {
                String nick = jsonObject.getString("nick");
                tvNick.setText(nick);
            }

        }
    }

    /**
     * Paints from the cached user info before the server refresh; the level icon view is bound
     * here but set only in updateInfoUI.
     */
    private void initView(LocalUserInfo item) {
        ivAvatar = (ImageView) getView().findViewById(R.id.iv_avatar);
        tvNick = (TextView) getView().findViewById(R.id.tv_name);
        iv_grade = (ImageView) getView().findViewById(R.id.iv_grade);
        tvFxid = (TextView) getView().findViewById(R.id.tv_fxid);

        String avatar = "http://media.chatapp.example/" + item.getAvatar();
        Glide.with(getActivity()).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user_avatar).into(ivAvatar);
        tvNick.setText(item.getNick());
        String fxid = item.getFxid();
        // An empty or missing account number shows the not-set label after the prefix instead of a
        // blank.
        if (!TextUtils.isEmpty(fxid)) {
            tvFxid.setText(getString(R.string.mixin_number) + fxid);
        } else {
            tvFxid.setText(getString(R.string.mixin_number) + getString(R.string.not_set));
        }

    }

    /**
     * Each of these nine rows or icons routes to onClick below, which picks the target screen by
     * view id.
     */
    private void setListener() {
        getView().findViewById(R.id.rl_myinfo).setOnClickListener(this);
        getView().findViewById(R.id.iv_qrcode).setOnClickListener(this);
        getView().findViewById(R.id.rl_wallet).setOnClickListener(this);
        getView().findViewById(R.id.rl_level).setOnClickListener(this);
        getView().findViewById(R.id.rl_xiangce).setOnClickListener(this);
        getView().findViewById(R.id.rl_collection).setOnClickListener(this);
        getView().findViewById(R.id.re_setting).setOnClickListener(this);
        getView().findViewById(R.id.rl_flb).setOnClickListener(this);
        getView().findViewById(R.id.re_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.rl_myinfo:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.re_setting:
                startActivity(new Intent(getActivity(), SettingMainActivity.class));
                break;
            // The QR screen receives the user action and the current user's id.
            case R.id.iv_qrcode:
                Intent intent = new Intent(getActivity(), MyQrActivity.class);
                intent.putExtra("action", "user");
                intent.putExtra("userId", HTApp.getInstance().getUserInfo().getUserId());
                startActivity(intent);
                break;
            case R.id.rl_xiangce:
                // The moments screen opens for the current user's own id.
                startActivity(new Intent(getActivity(), MomentsFriendActivity.class)
                        .putExtra("userId",HTApp.getInstance().getUserInfo().getUserId()));
                break;
            case R.id.rl_collection:
                startActivity(new Intent(HTApp.getContext(), FavoMainActivity.class));
                break;
            case R.id.re_privacy:
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.rl_flb:
                startActivity(new Intent(getActivity(), FulebaoActivity.class));
                break;
            case R.id.rl_level:
                startActivity(new Intent(getContext(), GradeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; the presenter reference is kept from onAttach instead.
     */
    @Override
    public void setPresenter(MeContract.Presenter presenter) {

    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }

    /**
     * Repaints from the given info, including the level icon. Levels "0" through "5" select lv_0
     * through lv_5, and null or any other value leaves the icon unchanged. Any exception is
     * recorded by the crash handler rather than thrown, so a failed repaint does not crash the
     * tab.
     */
    @Override
    public void updateInfoUI(LocalUserInfo item) {
        try {
            String avatar = "http://media.chatapp.example/" + item.getAvatar();
            Glide.with(getActivity()).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user_avatar).into(ivAvatar);
            tvNick.setText(item.getNick());
            String fxid = item.getFxid();
            if (!TextUtils.isEmpty(fxid)) {
                tvFxid.setText(getString(R.string.mixin_number) + fxid);
            } else {
                tvFxid.setText(getString(R.string.mixin_number) + getString(R.string.not_set));
            }
            String userlevel = item.getUserlevel();
            if (userlevel != null) {
                switch (userlevel) {
                    case "0":
                        iv_grade.setImageResource(R.drawable.lv_0);
                        break;
                    case "1":
                        iv_grade.setImageResource(R.drawable.lv_1);
                        break;
                    case "2":
                        iv_grade.setImageResource(R.drawable.lv_2);
                        break;
                    case "3":
                        iv_grade.setImageResource(R.drawable.lv_3);
                        break;
                    case "4":
                        iv_grade.setImageResource(R.drawable.lv_4);
                        break;
                    case "5":
                        iv_grade.setImageResource(R.drawable.lv_5);
                        break;
                }
            }
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }

    }
}
