/*
 * Shows one red packet's details. On opening it asks the server about the packet, claims it when
 * the reply and the sender rules allow, and then fetches and shows the packet's details and claim
 * records. Control runs from onCreate through the shop login to openLoad, which picks getLoad or
 * detailLoad from the isget and isavg flags. getLoad continues into detailLoad, and detailLoad
 * passes its parsed reply to setView, which fills a list header and the record adapter. Each
 * request waits for a shop login and attaches the session cookie when the client model exists.
 */
package com.talmeno.lelewl.activity.redpackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransactionRecordActivity;
import com.talmeno.lelewl.activity.redpackage.Dialog.DialogDisplay;
import com.talmeno.lelewl.activity.redpackage.adapter.RedPacketDetailAdapter;
import com.talmeno.lelewl.activity.redpackage.model.GetRedInfo;
import com.talmeno.lelewl.activity.redpackage.model.OpenRedInfo;
import com.talmeno.lelewl.activity.redpackage.model.RedDetailInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RedPacketDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the sender's user id. openLoad compares this id with the current user's
     * id to choose a branch, and getLoad sends it as userid in the claim-success event.
     */
    public static final String FROMUSERID = "fromUserid";
    /**
     * Serves both as the intent extra key for the packet id and as that id's request parameter
     * name in all three requests.
     */
    public static final String RID = "rid";
    public static final String USERID = "userid";
    private RedPacketDetailAdapter mAdapter;
    private TextView tv_record;
    private ListView mListView;
    private String mUserID;
    /**
     * Starts at 1 and is overwritten only by openLoad's reply. The inline note marks 1 as a packet
     * that is not luck-based, and with 1 the sender follows the same claim-or-view path as other
     * users.
     */
    private int isavg = 1;
    private ImageView iv_avatar;
    private TextView tv_username;
    private TextView tv_bless;
    private TextView tv_rec_amount;
    private TextView tv_rp_num;
    private String fromUserid;
    private String rid;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_detail);
        // This current-user id is the one sent when opening the packet, and it is passed on to the
        // claim and detail requests.
        mUserID = HTApp.getInstance().getUserInfo().getUserId();

        fromUserid = getIntent().getStringExtra(FROMUSERID);
        rid = getIntent().getStringExtra(RID);
        // initView runs before initData, so the header is added to the ListView before the adapter
        // is set, which older ListView versions require.
        initView();
        initData();
        setListener();

        // Loading starts only inside the login success callback, so nothing loads if that callback
        // never fires.
        BackGroupTasks.getInstance().loginShop(this, new HTClient.LoginCallBack() {
            @Override
            public void onSuccess() {
                openLoad(mUserID, rid);
            }
        });


    }

    private void openLoad(final String userid, final String rid) {

        // The dialog stays open through getLoad and into detailLoad. It is closed by detailLoad's
        // onFinished, by a reply with a non-zero code, or by a network error.
        DialogDisplay.getInstance().dialogLoading(this, "正在加载..");

        String url = "https://api.redpacket.example/app/reds/open";
        RequestParams params = new RequestParams(url);
        params.addParameter(USERID, userid);
        params.addParameter(RID, rid);
        // Without a client model the request is sent with no cookie header.
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                OpenRedInfo redInfo = GsonUtils.parse(OpenRedInfo.class, s);
                int code = redInfo.getCode();
                if (code == 0) {
                    int isget = redInfo.getData().getIsget();
                    isavg = redInfo.getData().getIsavg();

                    // For a packet from someone else, isget 0 leads to a claim and isget 1 leads
                    // to the detail view; any other isget value starts no further request.
                    if (!fromUserid.equals(mUserID)) {
                        if (isget == 0) {
                            //领取
                            getLoad(userid, rid);
                        } else if (isget == 1) {
                            detailLoad(userid, rid);
                        }
                    } else {
                        // For the sender's own packet, only isavg 1 allows a claim. Any other
                        // isavg goes straight to details with the current user id.
                        if (isavg == 1) {// 非手气红包
                            if (isget == 0) {
                                //领取
                                getLoad(userid, rid);
                            } else if (isget == 1) {
                                detailLoad(userid, rid);
                            }
                        } else {
                            detailLoad(mUserID, rid);
                        }
                    }
                } else {
                    T.showShort(redInfo.getMsg());
                    DialogDisplay.getInstance().dialogCloseLoading(RedPacketDetailActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                T.showShort("网络错误");
                DialogDisplay.getInstance().dialogCloseLoading(RedPacketDetailActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * Logs in again before fetching, so the call works the same whether it comes from openLoad or
     * from getLoad after a claim.
     */
    private void detailLoad(final String userid, final String rid) {
        BackGroupTasks.getInstance().loginShop(this, new HTClient.LoginCallBack() {
            @Override
            public void onSuccess() {
                String url = "https://api.redpacket.example/app/reds/detail";
                RequestParams params = new RequestParams(url);
                params.addParameter(USERID, userid);
                params.addParameter(RID, rid);
                if (HTClient.getInstance().getHtModel() != null) {
                    params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                }
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("onSuccess: ",s );
                        RedDetailInfo redInfo = GsonUtils.parse(RedDetailInfo.class, s);
                        // setView checks the reply code itself, so no check is needed here.
                        setView(redInfo);

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        T.showShort("网络错误");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancel, so on the detail
                        // path this is where openLoad's loading dialog is closed.
                        DialogDisplay.getInstance().dialogCloseLoading(RedPacketDetailActivity.this);
                    }
                });
            }
        });
    }

    private void setView(RedDetailInfo redInfo) {
        int code = redInfo.getCode();
        if (code == 0) {
            RedDetailInfo.DataBean data = redInfo.getData();
            String message = data.getMessage();
            // The total is trimmed first, so a value of only spaces counts as empty and hides the
            // amount line.
            String total = data.getTotal().trim();
            int usenumber = data.getUsenumber();
            int number = data.getNumber();
            double usemoney = data.getUsemoney();
            double money = data.getMoney();
            int type = data.getType();
            if (message==null||message.length()==0) {
                tv_bless.setText("恭喜发财，大吉大利！");
            } else {
                tv_bless.setText(message);
            }
            if (total.isEmpty()) {
                tv_rec_amount.setVisibility(View.INVISIBLE);
            } else {
                // type 1 uses 元 as the unit, and every other type uses 智慧豆; the same split applies
                // to every line below.
                if (type == 1) {
                    tv_rec_amount.setText(total + "元");
                } else {
                    tv_rec_amount.setText(total + "智慧豆");
                }
            }
            String rpNumText;
            // With more than one part, the line shows claimed and total counts and amounts. For
            // example, usenumber 2, number 5, usemoney 3.0, money 10.0 and type 1 give
            // 已领取2/5个，共3.0/10.0元.
            if (number>1) {
                if (type == 1) {
                    rpNumText = "已领取" + usenumber + "/" + number + "个，共" + usemoney + "/" + money + "元";
                } else {
                    rpNumText = "已领取" + usenumber + "/" + number + "个，共" + usemoney + "/" + money + "智慧豆";
                }
            }else {
                // For a single packet, any gap between the claimed and total amount means it is
                // still waiting. The doubles are compared exactly, so 5.0 against 5.0 with number
                // 1 and type 1 gives 1个红包共5.0元.
                if (usemoney != money) {
                    if (type == 1) {
                        rpNumText = "红包金额" + money + "元，等待对方领取";
                    } else {
                        rpNumText = "红包金额" + money + "智慧豆，等待对方领取";
                    }
                } else {
                    if (type == 1) {
                        rpNumText = number + "个红包共" + money + "元";
                    } else {
                        rpNumText = number + "个红包共" + money + "智慧豆";
                    }
                }
            }

            tv_rp_num.setText(rpNumText);

            // The sender's nickname and avatar arrive asynchronously, so the header may fill after
            // the record list.
            // The model is gone after a logout, as the request's cookie step allows for.
            if (HTClient.getInstance().getHtModel() != null) {
                HTClient.getInstance().getHtModel().getUserInfoAllScopeAsync(String.valueOf(fromUserid), new HTModel.GetUserInfoCallBack() {
                    @Override
                    public void onResult(User userInfo) {
                        // Nothing to fill when the lookup failed or the screen is already gone.
                        if (userInfo == null || isDestroyed()) {
                            return;
                        }
                        String nick = userInfo.getNick();
                        String avatar = userInfo.getAvatar();
                        tv_username.setText(nick + "的红包");
                        Glide.with(RedPacketDetailActivity.this).load(avatar).into(iv_avatar);
                    }
                });
            }
            // The record list and the type go to the adapter, which fills the rows below the
            // header.
            List<RedDetailInfo.DataBean.RecordlistBean> recordlist = data.getRecordlist();

            mAdapter.setData(recordlist, type);
        } else {
            T.showShort(redInfo.getMsg());
        }
    }


    private void initData() {
        mAdapter = new RedPacketDetailAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_record.setOnClickListener(this);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_record = (TextView) findViewById(R.id.tv_record);
        mListView = (ListView) findViewById(R.id.listView);

        // The header widgets are looked up in the inflated header view rather than the activity
        // layout, because they live in the list's header row.
        View headerView = View.inflate(this, R.layout.jrmf_rp_header_rp_detail, null);
        iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        tv_username = (TextView) headerView.findViewById(R.id.tv_username);
        tv_bless = (TextView) headerView.findViewById(R.id.tv_bless);
        tv_rec_amount = (TextView) headerView.findViewById(R.id.tv_rec_amount);
        tv_rp_num = (TextView) headerView.findViewById(R.id.tv_rp_num);

        mListView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record:
                Intent intent=new Intent(this, TransactionRecordActivity.class);
                // Opens the transaction record screen, passing TYPE 4 as its only extra.
                intent.putExtra("TYPE",4);
                startActivity(intent);
                break;
        }
    }


    /**
     * Claims the packet. Every reply with code 0 continues to detailLoad, whatever its isget says,
     * so the loading dialog stays open for the detail request.
     */
    public void getLoad(final String userID, final String rid) {
        BackGroupTasks.getInstance().loginShop(this, new HTClient.LoginCallBack() {
            @Override
            public void onSuccess() {
                String url = "https://api.redpacket.example/app/reds/get";
                RequestParams params = new RequestParams(url);
                params.addParameter(USERID, userID);
                params.addParameter(RID, rid);
                if (HTClient.getInstance().getHtModel() != null) {
                    params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                }
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        GetRedInfo getRedInfo = GsonUtils.parse(GetRedInfo.class, s);
                        int code = getRedInfo.getCode();
                        if (code == 0) {
                            int isget = getRedInfo.getData().getIsget();
                            // The success event is posted only when the claim reply reports isget
                            // 0. It goes out twice: once wrapped in a UIMessageEvent and once as
                            // the bare JSON object on the default EventBus, both carrying the
                            // packet id and the sender's id.
                            if (isget == 0) {
                                JSONObject obj=new JSONObject();
                                obj.put("id", rid);
                                obj.put("userid",fromUserid);
                                EventBusUtil.sendEvent(new UIMessageEvent("action_get_red_success",obj));
                                EventBus.getDefault().post(obj);
                            }
                            detailLoad(userID, rid);
                        } else {
                            T.showShort(getRedInfo.getMsg());
                            // A failed claim ends the chain here, so the dialog must be closed
                            // now, because detailLoad will not run.
                            DialogDisplay.getInstance().dialogCloseLoading(RedPacketDetailActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // The dialog is closed on network error too, because no detail request
                        // follows.
                        DialogDisplay.getInstance().dialogCloseLoading(RedPacketDetailActivity.this);
                        T.showShort("网络错误");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {


                    }
                });
            }
        });
    }
}
