/*
 * Lists the signed-in user's collected messages. A pool thread fetches them with GetCollectionApi
 * and converts each entry to an HTMessage. The list then goes to a main-thread Handler that
 * refills the adapter. The TYPE extra picks the mode: 1 prepares a tapped item's file, caches it
 * in HtModel.cachedMsg and returns RESULT_OK with its msgId. Mode 0 offers a long-press menu to
 * delete or forward. Deleting asks the server first and removes the item locally only on success.
 */
package com.talmeno.lelewl.activity.main.collection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.collection.DeleteCollectionApi;
import com.talmeno.api.network.collection.GetCollectionApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.api.response.collection.GetCollectionResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.collection.adapter.FavoAdapter;
import com.talmeno.lelewl.activity.redpackage.Dialog.DialogDisplay;
import com.talmeno.lelewl.activity.redpackage.Dialog.LoadingDialogFragment;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.AlertMenuInfo;
import com.talmeno.lelewl.widget.HTAlertDialog;
import com.talmeno.lelewl.widget.swipyrefresh.SwipyRefreshLayout;
import com.talmeno.lelewl.widget.swipyrefresh.SwipyRefreshLayoutDirection;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoMainActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, FavoAdapter.FavItemClickListen {

    private ListView lvFav;
    private ImageView ivBack;
    private TextView tvTitle;
    SwipyRefreshLayout srlRefresh;
    private Context mContext;
    private FavoAdapter mAdapter;
    private final String TAG = FavoMainActivity.class.getSimpleName();
    /**
     * The Handler replaces the list when this is 1 and appends otherwise; onRefresh sets it back
     * to 1.
     */
    private int mPage = 1;
    public static final String TYPE = "TYPE";
    private List<HTMessage> mFavData;
    private Dialog dialog;
    private String userid;
    private String token;
    /**
     * Mode 1 returns a tapped item to the caller and mode 0 enables the long-press menu. The
     * adapter also receives this mode.
     */
    private int type;
    private MediaPlayer mediaPlayer;
    /**
     * Message code used by loadData to hand results to mainHandler.
     */
    private final int GET_DATA = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favo_list);
        // The mode must be read before initView, because the adapter is built with it.
        type = getIntent().getIntExtra(TYPE, 0);


        initVar();
        initView();
        loadData(1);
    }

    private void initVar() {
        mContext = this;

    }

    private void initView() {
        // The loading dialog built here is shared by showDialog and cancelDialog, which both
        // null-check it.
        dialog = HTApp.getInstance().createLoadingDialog(mContext, "");
        srlRefresh = (SwipyRefreshLayout) findViewById(R.id.srl_refresh);
        // TOP only, so pull-down is the only gesture that reaches onRefresh.
        srlRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        srlRefresh.setOnRefreshListener(this);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.attach_collection));

        mFavData = new ArrayList<>();
        // The adapter shares the mFavData list, so the Handler's changes plus notifyDataSetChanged
        // update the view.
        mAdapter = new FavoAdapter(this, mFavData, type);
        mAdapter.setListen(this);
        lvFav = (ListView) findViewById(R.id.lv_fav);
        lvFav.setAdapter(mAdapter);
        // The user id and token are read once here and passed to every collection API call.
        userid = HTApp.getInstance().getUserInfo().getUserId();
        token = HTApp.getInstance().getUserInfo().getTokenid();
    }

    private void loadData(final int page) {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //发送请求获取收藏
                GetCollectionApi getCollectionApi = new GetCollectionApi(userid, token);
                // executeNow blocks, which is why the whole request runs on the thread pool rather
                // than the main thread.
                String response = TaskExecuter.executeNow(getCollectionApi);

                GetCollectionResponse getCollectionResponse = JSON.parseObject(response, GetCollectionResponse.class);
                //解析消息
                if (getCollectionResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                    //设置收藏
                    if (getCollectionResponse.getResponseData() != null) {
                        List<HTMessage> list = new ArrayList<>();
                        List<GetCollectionResponse.ResponseDataBean.FavInfo> favInfoList = getCollectionResponse.getResponseData().getDataList();
                        // Entries that convert to null are dropped: 5 entries with one
                        // unconvertible give 4 messages.
                        for (int i = 0; i < favInfoList.size(); i++) {
                            //转成HTMessage
                            HTMessage htMessage = HTMessageUtils.convertCollectString2HTMessage(favInfoList.get(i));
                            if (htMessage != null) {
                                list.add(htMessage);
                            }

                        }
                        // The list is handed to mainHandler because adapter data must change on
                        // the main thread.
                        Message msg = mainHandler.obtainMessage();
                        msg.what = GET_DATA;
                        msg.obj = list;
                        mainHandler.sendMessage(msg);
                    }

                } else {
                    T.showShort("获取失败");
                }
            }
        });

    }


    @Override
    public void onRefresh(int i) {
        //刷新
        mPage = 1;
        // Resetting the page to 1 makes the Handler clear and replace the list instead of
        // appending.
        loadData(mPage);
    }

    @Override
    public void onLoad(int i) {

    }


    @Override
    public void onFavitemClick(int position, HTMessage fav) {
        // Taps act only in mode 1; in other modes they do nothing here.
        if (type == 1) {
            // The loading dialog stays up while prepareFile fetches; the error, success and result
            // callbacks each close it.
            DialogDisplay.getInstance().dialogLoading(this, "正在准备", new LoadingDialogFragment.LoadingDialogListener() {
                @Override
                public void onCancel() {
                }
            });
            //从远程下载文件
            HTMessageUtils.prepareFile(this, fav, new HTClient.HTCallBack() {
                @Override
                public void onError(String error) {
                    DialogDisplay.getInstance().dialogCloseLoading(FavoMainActivity.this);
                }

                @Override
                public void onSuccess() {
                    DialogDisplay.getInstance().dialogCloseLoading(FavoMainActivity.this);
                }

                @Override
                public void onTransObj(Object msg) {
                    HTMessage htMessage = (HTMessage) msg;
                    DialogDisplay.getInstance().dialogCloseLoading(FavoMainActivity.this);
                    //保存到缓存中
                    HTClient.getInstance().getHtModel().cachedMsg = htMessage;
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("msgId", htMessage.getMsgId());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onProgress(int progress) {

                }
            });


        }


    }

    @Override
    public void onFavitemLongClick(int postion, HTMessage fav) {
        // The long-press menu is offered only in mode 0.
        if (type == 0) {
            showMenuDialog(fav);
        }
    }


    /**
     * 长按菜单：删除、转发
     */
    private void showMenuDialog(final HTMessage fav) {
        // Menu ids 0 (delete) and 1 (forward) match the index values checked in onClick.
        new HTAlertDialog(mContext, null, new ArrayList<>(Arrays.asList(new AlertMenuInfo(0, UIUtils.getString(R.string.delete)),
                new AlertMenuInfo(1, UIUtils.getString(R.string.forward)))))
                .init(new HTAlertDialog.OnItemClickListner() {
                    @Override
                    public void onClick(int index) {
                        if (index == 0) {
                            deleteFav(fav.getMsgId());
                        } else if (index == 1) {
                            // The message is cached in HtModel.cachedMsg before the forward helper
                            // runs, the same field the select path fills.
                            HTClient.getInstance().getHtModel().cachedMsg = fav;
                            //转发
                            HTMessageUtils.getForWordMessage(FavoMainActivity.this, fav, HTMessage.ChatType.SingleChat.ordinal());
                        }

                    }
                });
    }


    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * dismiss is called only while the dialog is showing.
     */
    public void cancelDialog() {
        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
    }

    /**
     * Shows the dialog, then sends DeleteCollectionApi asynchronously. The callback closes the
     * dialog and removes the item locally only on a success code; on failure the list is left as
     * is.
     */
    private void deleteFav(final String msgid) {
        showDialog();
        DeleteCollectionApi deleteCollectionApi = new DeleteCollectionApi(userid, token, msgid);
        TaskExecuter.execute(deleteCollectionApi, new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int code, Object response) {
                cancelDialog();
                NodeResponse nodeResponse = (NodeResponse) response;
                if (nodeResponse.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                    T.showShort("删除成功");
                    //从列表中移除
                    DeleteMsgFromList(msgid);
                } else {
                    T.showShort("删除失败");
                }
            }
        });


    }

    /**
     * Removes the first item whose msgId matches and stops. With no match it only refreshes the
     * adapter.
     */
    private void DeleteMsgFromList(String msgid) {
        for (int i = 0; i < mFavData.size(); i++) {
            if (mFavData.get(i).getMsgId().equals(msgid)) {
                mFavData.remove(i);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 当前的主线程句柄
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    srlRefresh.setRefreshing(false);
                    List<HTMessage> list = (ArrayList<HTMessage>) msg.obj;
                    if (mPage == 1) {
                        mFavData.clear();
                        mFavData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mFavData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


}
