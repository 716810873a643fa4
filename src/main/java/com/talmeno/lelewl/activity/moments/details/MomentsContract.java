/*
 * Pairs the moment detail screen with its presenter: the presenter loads from the screen's
 * arguments and answers through the three view update calls, while the view hands like, comment
 * and delete actions back.
 */
package com.talmeno.lelewl.activity.moments.details;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.activity.BasePresenter;
import com.talmeno.lelewl.activity.BaseView;

/**
 * 动态详情：详情界面（View）与 MomentsPresenter 的约定
 */
public interface MomentsContract {

    interface View extends BaseView<Presenter> {

        void initMomentView(JSONObject data, String time);

        void updateGoodView(JSONArray agreeData);

        void updateCommentView(JSONArray commentData);

        void finish();
    }

    interface Presenter extends BasePresenter {

        void initData(Bundle args);

        void setGood(String circleId);

        void cancelGood(String circleId);

        void deleteComment(String commentId);

        void delete(String circleId);

        /**
         * An empty targetid marks a plain comment; otherwise it holds the id of the user being
         * replied to.
         */
        void comment(String text, String targetid);
    }
}
