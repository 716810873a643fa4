/*
 * Shows one moment with its text, images, likes and comments, and turns taps into presenter calls.
 * Loading starts in onActivityCreated. initMomentView then binds the widgets and draws the first
 * likes and comments, and later changes come in through updateGoodView and updateCommentView,
 * which reuse those widgets. Two fields carry state between those redraws and the click handlers:
 * liked picks like or unlike, and targetId picks the reply target for the next send.
 */
package com.talmeno.lelewl.activity.moments.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.moments.BigImageActivity;

/**
 * 动态详情：正文、图片、点赞和评论；点自己的评论可删除，点别人的评论回复他，自己的动态可删除
 */
public class MomentsDetailFragment extends Fragment implements MomentsContract.View {

    /**
     * Filled only through setPresenter; onActivityCreated dereferences it, so it must be set
     * before the fragment reaches that point.
     */
    private MomentsContract.Presenter presenter;
    private String circleId;
    /**
     * Id of the comment author being replied to; empty means a plain comment, and every comment
     * redraw resets it to empty.
     */
    private String targetId = "";
    /**
     * True when the current user is in the latest like list; recomputed on every updateGoodView.
     */
    private boolean liked;
    /**
     * These widgets are assigned only in initMomentView, so updateGoodView and updateCommentView
     * must not run before it.
     */
    private TextView tvGood, tvGoods;
    private LinearLayout llComments;
    private EditText etComment;

    public MomentsDetailFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because the view now exists, and initMomentView looks its widgets up
        // through getView().
        presenter.initData(getArguments());
    }

    @Override
    public void initMomentView(JSONObject data, String time) {
        View root = getView();
        circleId = data.getString("CircleId");
        ((TextView) root.findViewById(R.id.tv_nick)).setText(data.getString("NickName"));
        ((TextView) root.findViewById(R.id.tv_content)).setText(data.getString("Content"));
        ((TextView) root.findViewById(R.id.tv_time)).setText(time);
        showImages((LinearLayout) root.findViewById(R.id.ll_images), data.getString("Images"));
        tvGood = (TextView) root.findViewById(R.id.tv_good);
        tvGoods = (TextView) root.findViewById(R.id.tv_goods);
        llComments = (LinearLayout) root.findViewById(R.id.ll_comments);
        etComment = (EditText) root.findViewById(R.id.et_comment);
        tvGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the last drawn like list: if it held the current user the tap
                // unlikes, otherwise it likes; liked itself only changes when updateGoodView runs
                // again.
                if (liked) {
                    presenter.cancelGood(circleId);
                } else {
                    presenter.setGood(circleId);
                }
            }
        });
        root.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty and sends nothing; the box is cleared only
                // after a send, and targetId stays as it is until the comment list is redrawn.
                String text = etComment.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    presenter.comment(text, targetId);
                    etComment.setText("");
                }
            }
        });
        View delete = root.findViewById(R.id.tv_delete);
        // The delete entry is shown and wired only for the user's own moment; otherwise it keeps
        // the visibility set in the layout.
        if (isMe(data.getString("UserId"))) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(R.string.moments_delete, new Runnable() {
                        @Override
                        public void run() {
                            presenter.delete(circleId);
                        }
                    });
                }
            });
        }
        // Likes and comments are drawn last, after tvGood, tvGoods, llComments and etComment have
        // been assigned above.
        updateGoodView(data.getJSONArray("AgreeData"));
        updateCommentView(data.getJSONArray("CommentData"));
    }

    // 图片以逗号分隔，存的是文件服务器上的 key
    private void showImages(LinearLayout container, String images) {
        if (TextUtils.isEmpty(images)) {
            return;
        }
        // Each key gets the host prefix in place, so by the time any image is tapped the shared
        // urls array holds full addresses for every image; for example keys "a,b" become
        // REMOTE_HOST+"a" and REMOTE_HOST+"b".
        final String[] urls = images.split(",");
        for (int i = 0; i < urls.length; i++) {
            urls[i] = HTConstant.REMOTE_HOST + urls[i];
            ImageView image = new ImageView(getContext());
            int size = getResources().getDimensionPixelSize(R.dimen.moments_image_size);
            container.addView(image, new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(urls[i]).into(image);
            // The click handler opens the whole list at this image's position.
            final int page = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), BigImageActivity.class)
                            .putExtra("images", urls).putExtra("page", page).putExtra("isNetUrl", true));
                }
            });
        }
    }

    @Override
    public void updateGoodView(JSONArray agreeData) {
        liked = false;
        StringBuilder names = new StringBuilder();
        for (int i = 0; agreeData != null && i < agreeData.size(); i++) {
            JSONObject agree = agreeData.getJSONObject(i);
            // OR across all entries: liked ends true if any liker is the current user.
            liked |= isMe(agree.getString("UserId"));
            // Names are joined with a full-width comma and none before the first, so likers A and
            // B give "A，B"; an empty or null array leaves the text empty.
            names.append(names.length() == 0 ? "" : "，").append(agree.getString("NickName"));
        }
        tvGood.setText(liked ? R.string.moments_cancel_good : R.string.moments_good);
        tvGoods.setText(names);
    }

    @Override
    public void updateCommentView(JSONArray commentData) {
        // The list is rebuilt from scratch on each call, so rows from the previous data never stay
        // behind.
        llComments.removeAllViews();
        for (int i = 0; commentData != null && i < commentData.size(); i++) {
            final JSONObject comment = commentData.getJSONObject(i);
            TextView row = new TextView(getContext());
            row.setText(comment.getString("NickName") + "：" + comment.getString("Comment"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own comment asks to delete it by its Id. Tapping someone else's
                    // stores their UserId in targetId and shows a reply hint, so the next send
                    // becomes a reply.
                    if (isMe(comment.getString("UserId"))) {
                        confirm(R.string.moments_delete_comment, new Runnable() {
                            @Override
                            public void run() {
                                presenter.deleteComment(comment.getString("Id"));
                            }
                        });
                    } else {
                        targetId = comment.getString("UserId");
                        etComment.setHint(getString(R.string.moments_reply, comment.getString("NickName")));
                    }
                }
            });
            llComments.addView(row);
        }
        // Every redraw returns to plain comment mode, with targetId empty and the default hint, so
        // a reply target picked before the refresh is dropped.
        targetId = "";
        etComment.setHint(R.string.moments_comment);
    }

    private boolean isMe(String userId) {
        // Compares the logged-in user's id with the given one; a null argument gives false.
        return HTApp.getInstance().getUserInfo().getUserId().equals(userId);
    }

    /**
     * Shows a yes/no dialog; action runs only on the positive button, and cancel just closes it.
     */
    private void confirm(int message, final Runnable action) {
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(R.string.moments_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .setNegativeButton(R.string.moments_cancel, null).show();
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void setPresenter(MomentsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }
}
