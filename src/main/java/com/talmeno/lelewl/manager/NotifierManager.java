/*
 * Turns each incoming chat message into a system notification, keeping one notification per
 * conversation by deriving the notification id from the other party's id. After posting, it
 * vibrates and plays the notification sound according to the SettingsManager switches, and it does
 * neither when message notifications are off. init must run before getInstance, which otherwise
 * returns null; the constructor creates the notification channel on Android O and later. Tapping a
 * notification opens ChatActivity for that conversation, and cancel takes an id built by the same
 * rule so the notification can be cleared.
 */
package com.talmeno.lelewl.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageTextBody;

/**
 * 新消息通知：每个会话一条通知（id 为对方 id），按设置震动、响铃；点击打开该会话的聊天界面
 */
public class NotifierManager {
    /**
     * The one channel every notification posts to; it is created in the constructor on O and later
     * and passed to each builder.
     */
    private static final String CHANNEL_ID = "messages";
    /** 按 HTMessage.Type 的顺序：IMAGE, TEXT, VOICE, VIDEO, FILE, LOCATION */
    private static final String[] TYPE_TEXT = {"[图片]", "", "[语音]", "[视频]", "[文件]", "[位置]"};

    private static NotifierManager instance;
    private final Context appContext;
    private final NotificationManager notificationManager;

    private NotifierManager(Context context) {
        // Holding the application context keeps this singleton from retaining whatever Activity or
        // Service called init.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Each call builds a fresh instance rather than keeping the first one.
     */
    public static synchronized void init(Context context) {
        instance = new NotifierManager(context);
    }

    public static NotifierManager getInstance() {
        return instance;
    }

    /**
     * synchronized so that messages arriving together post their notifications one after another.
     */
    public synchronized void onNewMessage(HTMessage message) {
        if (!SettingsManager.getInstance().getSettingMsgNotification()) {
            return;
        }
        String chatWith = message.getChatWith();
        // The same conversation always gives the same id, so a newer message replaces the earlier
        // notification instead of stacking.
        int notifyId = notifyId(chatWith);
        Intent intent = new Intent(appContext, ChatActivity.class)
                .putExtra("userId", chatWith)
                .putExtra("chatType", message.getChatType())
                .putExtra("fromTopNotify", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using notifyId as the request code keeps a separate PendingIntent per conversation, and
        // FLAG_UPDATE_CURRENT refreshes its extras with the latest message; FLAG_IMMUTABLE exists
        // only from M, hence the version check.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        // Text messages show their own content; every other type indexes TYPE_TEXT by its int
        // type, e.g. type 0 shows "[图片]", which holds only while the array follows the Type order.
        String text = message.getType() == HTMessage.Type.TEXT.ordinal()
                ? ((HTMessageTextBody) message.getBody()).getContent() : TYPE_TEXT[message.getType()];
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notifyId, builder.build());
        // Sound and vibration follow every posted notification and are skipped with it when
        // notifications are off.
        vibrateAndPlayTone();
    }

    /**
     * 按设置震动和播放系统通知音
     */
    public void vibrateAndPlayTone() {
        if (SettingsManager.getInstance().getSettingMsgVibrate()) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; repeat index -1
            // plays it once.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        if (SettingsManager.getInstance().getSettingMsgSound()) {
            // Plays the system default notification sound; getRingtone may return null, hence the
            // check before play.
            Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    /**
     * Expects an id built by the same rule as notifyId.
     */
    public void cancel(int notifyId) {
        notificationManager.cancel(notifyId);
    }

    /**
     * 与 ChatActivity 取消通知时的算法一致：数字 id 取低 32 位
     */
    private static int notifyId(String chatWith) {
        try {
            // Numeric ids keep only their low 32 bits, e.g. "10000000001" becomes 1410065409; ids
            // that are not digits, or too large for a long, fall back to hashCode.
            return (int) Long.parseLong(chatWith);
        } catch (NumberFormatException e) {
            return chatWith.hashCode();
        }
    }
}
