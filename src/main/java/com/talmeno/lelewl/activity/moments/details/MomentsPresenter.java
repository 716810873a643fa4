/*
 * Presenter for a moment's detail screen: it keeps the moment JSON passed in the view's bundle and
 * turns like, unlike, comment, comment-delete and moment-delete requests into POSTs that carry the
 * current user's id and token. Each request is built the same way, with an action flag choosing
 * the operation on a shared endpoint. Its callback passes the returned like or comment array to
 * the view, closes the view, or shows a toast. initData must run before comment or deleteComment,
 * since both read the circle id from the stored moment.
 */
package com.talmeno.lelewl.activity.moments.details;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.sensitive.SensitivewordFilter;

import java.util.ArrayList;
import java.util.List;

public class MomentsPresenter implements MomentsContract.Presenter {

    /**
     * The view this presenter drives; it supplies the Context for every HTTP helper and receives
     * all UI updates from the callbacks.
     */
    private MomentsContract.View detailView;
    /**
     * Moment parsed in initData; it stays null when the bundle had no "data" string, and comment
     * and deleteComment then cannot read CircleId.
     */
    private JSONObject data;

    /**
     * The constructor registers itself on the view, so creating it is enough to wire the pair
     * together.
     */
    public MomentsPresenter(MomentsContract.View detailView) {
        this.detailView = detailView;
        detailView.setPresenter(this);
    }

    /**
     * Parses the moment only when a "data" string is present; the "time" string is passed through
     * unparsed and may be null. Without "data", the view is left untouched and the stored moment
     * unchanged.
     */
    @Override
    public void initData( Bundle bundle) {
        String dataStr=bundle.getString("data");
        if(dataStr != null) {
            String time = bundle.getString("time");
            data= JSONObject.parseObject(dataStr);
            detailView.initMomentView(data, time);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void setGood(String id) {
        List<Param> params=new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()+""));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        // Action "0" on this endpoint adds the like; cancelGood posts "1" to the same endpoint to
        // remove it.
        params.add(new Param("action", "0"));
        params.add(new Param("circleid", id));
        HTHttpUtils httpUtils = new HTHttpUtils(detailView.getBaseContext());
        httpUtils.post(params, "https://node.app.example/api/circle/agreecircle", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                // fastjson's getIntValue yields 0 when ResponseCode is missing, so such a reply
                // takes the default branch unless the success code is 0.
                int code = object.getIntValue("ResponseCode");
                switch (code) {
                    // -1 and every other non-success code show the same failure toast.
                    case -1:
                        T.showShort(R.string.praise_failed);
                        break;
                    case HTAction.HTTP_CODE_SUCCESS:
                        JSONObject data = object.getJSONObject("ResponseData");
                        // The view is handed the whole AgreeData array from the reply rather than
                        // a single entry.
                        JSONArray AgreeData = data.getJSONArray("AgreeData");
                        detailView.updateGoodView(AgreeData);
                        break;
                    default:
                        T.showShort(R.string.praise_failed);
                }
            }
            @Override
            public void onFailure(String msg) {
                T.showShort(R.string.praise_failed_msg);
            }
        });
    }

    @Override
    public void cancelGood(String id) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()+""));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        params.add(new Param("action", "1"));
        params.add(new Param("circleid", id));
        HTHttpUtils httpUtils = new HTHttpUtils(detailView.getBaseContext());
        httpUtils.post(params, "https://node.app.example/api/circle/agreecircle", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                int code = object.getIntValue("ResponseCode");
                if (code == HTAction.HTTP_CODE_SUCCESS) {
                    JSONObject data = object.getJSONObject("ResponseData");
                    JSONArray AgreeData = data.getJSONArray("AgreeData");
                    detailView.updateGoodView(AgreeData);
                } else {
                    T.showShort(R.string.praise_cancle_fail);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The helper's failure message is appended to the localized text, whereas setGood
                // shows a fixed message on failure.
                T.showShort(UIUtils.getString(R.string.praise_cancle_fail) + msg);

            }
        });
    }

    @Override
    public void deleteComment(String id) {
        // The circle id comes from the stored moment, not the caller; the id argument names the
        // comment to remove.
        String circleId=data.getString("CircleId");

        List<Param> params=new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()+""));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        // Action "1" on the discussion endpoint removes the comment given by id; comment posts "0"
        // there to add one.
        params.add(new Param("action", "1"));
        params.add(new Param("circleid", circleId));
        params.add(new Param("id", id));
        HTHttpUtils  httpUtils=new HTHttpUtils(detailView.getBaseContext());
        httpUtils.post(params, "https://node.app.example/api/circle/disscusscircle", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                int code=object.getIntValue("ResponseCode");
                if(code == HTAction.HTTP_CODE_SUCCESS) {
                    JSONObject data=object.getJSONObject("ResponseData");
                    JSONArray CommentData=data.getJSONArray("CommentData");
                    // Both deleting and posting a comment refresh the view from the CommentData
                    // array in the reply.
                    detailView.updateCommentView(CommentData);
                }else{
                    T.showShort(R.string.delete_comment_failed);
                }
            }
            @Override
            public void onFailure(String msg) {
                T.showShort(UIUtils.getString(R.string.delete_comment_failed) + msg);
            }
        });
    }

    @Override
    public void delete(String circleId) {
        List<Param> params=new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()+""));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        params.add(new Param("action", "1"));
        params.add(new Param("circleid",circleId));
        HTHttpUtils  httpUtils=new HTHttpUtils(detailView.getBaseContext());
        httpUtils.post(params, "https://node.app.example/api/circle/handlemycircle", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                int code=object.getIntValue("ResponseCode");
                if(code == HTAction.HTTP_CODE_SUCCESS) {
                    detailView.finish();
                }else{
                    T.showShort(R.string.delete_dynamic_failed);
                }
            }
            @Override
            public void onFailure(String msg) {
                T.showShort(R.string.delete_dynamic_failed_msg);
            }
        });
    }

    @Override
    public void comment(String comment,String targetid) {
        // Sensitive words are masked with "*" before the params are built, so the filtered text is
        // what gets posted.
        comment = HTClient.getInstance().getHtModel().getSensitiveFilter().replaceSensitiveWord(comment, SensitivewordFilter.minMatchTYpe, "*");
        String circleId=data.getString("CircleId");

        List<Param> params=new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()+""));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        params.add(new Param("action", "0"));
        params.add(new Param("circleid", circleId));
        // targetid is forwarded as given, with no check here.
        params.add(new Param("targetid", targetid));
        params.add(new Param("comment", comment));
        HTHttpUtils  httpUtils=new HTHttpUtils(detailView.getBaseContext());
        httpUtils.post(params, "https://node.app.example/api/circle/disscusscircle", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                int code=object.getIntValue("ResponseCode");
                // -1 and every other non-success code show the same no-response toast that a
                // transport failure shows.
                switch (code) {
                    case -1:
                        T.showShort(R.string.service_not_response);
                        break;
                    case HTAction.HTTP_CODE_SUCCESS:
                        JSONObject data = object.getJSONObject("ResponseData");
                        JSONArray CommentData = data.getJSONArray("CommentData");
                        detailView.updateCommentView(CommentData);
                        break;
                    default:
                        T.showShort(R.string.service_not_response);

                }
            }
            @Override
            public void onFailure(String msg) {
                T.showShort(R.string.service_not_response);
            }
        });
    }



}
