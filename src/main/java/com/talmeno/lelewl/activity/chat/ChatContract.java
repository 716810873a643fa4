/*
 * Defines the chat screen's view and presenter pair. The view only refreshes the message list,
 * reports that no older messages remain, shows a progress percentage and exposes its Fragment. The
 * presenter owns the message list and every user action, including sending text, voice, video,
 * files, locations, red packets and transfers, and handling withdrawal, forwarding, collecting and
 * favorite emotions.
 */
package com.talmeno.lelewl.activity.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.activity.BasePresenter;
import com.talmeno.lelewl.activity.BaseView;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.sdk.model.HTMessage;

import java.util.List;

public interface ChatContract {

    interface View extends BaseView<Presenter> {

        void showNoMoreMessage();

        Fragment getFragment();

        void refreshListView();

        /**
         * Takes a percentage, normally from 0 to 100, for an ongoing operation's progress dialog.
         */
        void refreshProgressDialog(int percent);

    }

    interface Presenter extends BasePresenter {

        void resendMessage(HTMessage message);

        HTMessage getMessageById(String messageId);

        void loadMoreMessages();

        void deleteMessage(HTMessage msg);

        void copyMessage(HTMessage msg);

        void selectPicFromLocal();

        void selectPicFromCamera();

        void selectFile();

        void selectCall();

        void selectLocation();

        void sendTextMessage(String content);

        void sendVoiceMessage(String filePath, int length);

        void sendVideoMessage(String videoPath, String localThumb, int length);

        void sendCopyMessage(String type, String localPath, HTMessage msg, String thumb);

        /**
         * position is the message's index in the list, so the view can update that row.
         */
        void withdrowMessage(HTMessage msg, int position);

        void onMessageWithdrow(String msgId);

        void startCollectionChoose();

        void collectMessage(HTMessage msg);

        void addToFavEmotion(HTMessage msg);

        void sendFavEmotion(EmotionInfo emotionInfo);

        void deleteFavEmotion(EmotionInfo emotionInfo);

        /**
         * Receives activity results forwarded from the view, such as results from the picture,
         * file, location or video pickers.
         */
        void onResult(int requestCode, int resultCode, Intent data);

        List<HTMessage> getMessageList();

        /**
         * redId identifies the red packet inside the message, and redType selects how it is
         * opened.
         */
        void openRedMessage(HTMessage message, String redId, int redType);

        void startRedPackageUI();

        void onMessageClear();

        void onEditTextLongClick();

        void onMeesageForward(HTMessage msg);

        void startTransferUI();

        void sendTransferAccountsMessage(JSONObject transJson);

        void selectVideo();

        void forwordMessage(HTMessage msg);

        void onNewMessage(HTMessage emessage);

        void sendRedOpenMessage(JSONObject jsonObject);
    }
}
