/*
 * Android service that keeps one TCP connection to the chat server and bridges it to the app
 * through EventBus. Callers start it with an intent whose "TYPE" extra picks an action. TYPE_INIT
 * runs connect(), which builds a SocketUnit; the listener's onConnectSuccess then calls connect()
 * again to send the login frame. Outgoing TcpMessages arrive as SEND events and go to
 * tcpSendMessage, while received frames and connection changes are posted back as EventBus events.
 * A bound RemoteService and an optional foreground notification help keep the process running.
 */
package com.talmeno.sdk.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.sdk.app.Constant;
import com.talmeno.sdk.eventbus.ConnectionMsgObj;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.EventType;
import com.talmeno.sdk.eventbus.SocketMessageEvent;
import com.talmeno.sdk.model.protocoljson.LoginJsonBody;
import com.talmeno.sdk.socket.engine.SocketUnit;
import com.talmeno.sdk.socket.engine.TcpMessage;
import com.talmeno.sdk.utils.NetWorkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageService extends Service {

    private static final String TAG = MessageService.class.getSimpleName();

    /**
     * Id last passed to startForeground. It stays 0 until showAliveNotification runs with the
     * preference enabled.
     */
    int startId = 0;// 前台通知id

    /**
     * Set only by the socketListener callbacks. connect() reads it to choose between logging in
     * and building a new socket.
     */
    boolean connected = false;// 连接状态
    private boolean online  = false;// 在线状态
    /**
     * Read once in onCreate from HTApp and cleared by Logout. Login parses its user id, so
     * connect() checks both the id and the password before calling it.
     */
    private LocalUserInfo currentUser;//当前用户

    private Handler handler = new Handler();
    private ServiceConnection serviceConnection;
    // 用于发送广播的LocalBroadcastManager
    private LocalBroadcastManager localBroadcastManager;

    private boolean needGetOfflineMsg=true;//是否获取离线消息

    /**
     * Null until initConnection runs, and null again after clearSocketConnection or Logout. Each
     * reconnect replaces it with a new instance.
     */
    private SocketUnit socketUnit;

    // 服务被创建时调用
    @Override
    public void onCreate() {
        LogUtil.log("MessageService","onCreate()");
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // 定义进程间通讯的连接
        serviceConnection = new ServiceConnection(this);

        // 实例化参数管理对象，xml参数文件
        PreferenceManager.init(getApplication());

        //获取当前缓存中的登录用户信息
        currentUser = HTApp.getInstance().getUserInfo();

        clearSocketConnection();

        //注册eventbus
        EventBusUtil.register(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered. Other components reach this service through startService intents
        // and EventBus events.
        return null;
    }

    @Override
    public void onDestroy() {
        // EventBus is unregistered before the socket closes, so no SEND event reaches
        // tcpSendMessage while the connection is being torn down.
        super.onDestroy();
        //注销eventbus
        EventBusUtil.unregister(this);
        clearSocketConnection();
    }



    private Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Used both to bind RemoteService and to rebind it after a disconnect. When the dual-process
     * preference is on, losing the other service starts it and binds it again.
     */
    class ServiceConnection implements android.content.ServiceConnection {

        /**
         * The service argument is not stored; the inner class reaches the outer service through
         * MessageService.this.
         */
        ServiceConnection(MessageService service) {
        }

        public void onServiceConnected(ComponentName name, IBinder boundService) {

            LogUtil.log("castiel", "本地服务连接成功");
        }

        public void onServiceDisconnected(ComponentName name) {

            LogUtil.log("two service---->", "本地服务Local被干掉");
            if (PreferenceManager.getInstance().isDualProcess()) {
                // 启动守护进程
                startService(new Intent(MessageService.this, RemoteService.class));
                // 绑定守护进程
                bindService(new Intent(MessageService.this, RemoteService.class),
                        serviceConnection, Context.BIND_IMPORTANT);
            }
        }
    }


    /**
     * Every start request rebinds RemoteService before the TYPE switch, so even TYPE_AWAKE, which
     * only logs, renews the binding.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 绑定守护服务
        bindService(new Intent(this, RemoteService.class),
                serviceConnection, Context.BIND_IMPORTANT);
        LogUtil.log(TAG, "onStartCommand:" + "flags-->" + flags + "startId--->" + startId);

        // START_STICKY makes the system restart the service after a kill and call this method with
        // a null intent; this check skips such calls.
        if (null != intent) {

            int type = intent.getIntExtra("TYPE", 0);   // 获取从前台Activity进入的启动类型

            LogUtil.log("type----->", type + "");
            switch (type) {
                case HTAction.TYPE_INIT://初始化
                    LogUtil.log(TAG, "onStartCommand:" + "TYPE_INIT");

                    connect();
                    break;
                case HTAction.TYPE_SHOW_NOTIFICATION://出现前台通知
                    // The system's startId counts from 1, which meets startForeground's rule that
                    // the notification id is not 0.
                    showAliveNotification(startId);
                    break;
                case HTAction.TYPE_CLEAR_NOTIFICATION://取消通知
                    clearAllNotifications();
                    break;
                case HTAction.TYPE_AWAKE://唤醒服务
                    LogUtil.log(TAG, "onStartCommand:" + "TYPE_AWAKE");
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * 接收Eventbus
     * 发送消息  sendMessage（text）
     * */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBusMessage(SocketMessageEvent socketMessageEvent){

        LogUtil.log(TAG,"onEventBusMessage--"+socketMessageEvent.getMsgType());

        int msgType = socketMessageEvent.getMsgType();
        // Only SEND events are handled. The BACKGROUND thread mode keeps the socket write off the
        // main thread.
        if (EventType.EVENT_SOCEKT_MESSAGE_SEND == msgType){
            TcpMessage sendMsg = (TcpMessage) socketMessageEvent.getMsgObject();
            tcpSendMessage(sendMsg);
        }
    }

    private void sendMessageBroadcast(TcpMessage revMessage){
        //发送

        EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_SOCEKT_MESSAGE_REVCEIVE,
                revMessage));
    }

    /**
     * txt carries an HTAction status code; for example, a failed connect posts connected=false
     * with CONNECTION_FAILED_TCP_ERROR.
     */
    private void SendConnectionBroadcast(boolean connected ,int txt) {
        EventBusUtil.sendEvent(new SocketMessageEvent(EventType.EVENT_SOCKET_CONNECTION,
                new ConnectionMsgObj(connected,txt)));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showAliveNotification(int startId) {

        // Does nothing unless the process-notification preference is on. When it is, the service
        // goes foreground with an ongoing notification and, in dual-process mode, also starts
        // RemoteService.
        boolean showProcessNotification=PreferenceManager.getInstance().getProcessNotificationShow();
        if(showProcessNotification){
            Notification.Builder builder = new Notification.Builder(this);
            Notification notification=builder.setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle("保持消息通知,请勿关闭")
                    .setContentText("如您不接收新消息,可关闭-app")
                    .build();
            startForeground(startId, notification);
            this.startId = startId;
            if (PreferenceManager.getInstance().isDualProcess())
                this.startService(new Intent(this, RemoteService.class));//启动守护进程，收到干掉后，进程开启小进程
        }


    }

    /**
     * 获取唤醒服务的 intent
     */
    private static Intent getAwakeIntent(Context context) {
        // The extra uses the "TYPE" key, so a later putExtra with the same key, as in
        // startMessageCenter, replaces TYPE_AWAKE.
        Intent intent = new Intent(context, MessageService.class);
        intent.putExtra("TYPE", HTAction.TYPE_AWAKE);
        return intent;
    }

    /**
     * 开启消息中心服务
     */
    public static void startMessageCenter(final Context context) {


        // The service starts only when a user is cached and the network is connected. Otherwise
        // this method only logs, and no retry is scheduled here.
        if( HTApp.getInstance().getUserInfo()==null){

            LogUtil.log("start---->", "offline mode enable - abort service start");
        }else{
            boolean isNetEnable = NetWorkUtils.isConnected(context);

            if (isNetEnable) {
                LogUtil.log("start1---->", "starting message center");

                // TYPE 5 connects (and then logs in); TYPE 8 would only log.
                context.startService(getAwakeIntent(context).putExtra("TYPE", HTAction.TYPE_INIT));
            } else {
                LogUtil.log("start2---->", "network not available or background data disabled - abort service start");
            }
        }


    }


    /**
     * Needs initConnection to have run; socketUnit is null before the first connect and after
     * Logout, and then the message is not sent.
     */
    private void tcpSendMessage(TcpMessage message){

        LogUtil.log(TAG,"发送--"+JSON.toJSON(message));
        // Copying the field makes the null check and the send use one reference, even if Logout
        // clears socketUnit on its own thread in between.
        SocketUnit unit = socketUnit;
        if (unit == null) {
            LogUtil.log(TAG, "tcpSendMessage: socketUnit is null");
            return;
        }
        unit.sendDataStream(message);
    }


    /**
     * 清除通知栏消息
     */
    private void clearAllNotifications() {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * tcp连接状态与数据回调
     */

    private SocketUnit.SocketListener socketListener = new SocketUnit.SocketListener() {
        @Override
        public void onConnectSuccess() {
            LogUtil.log(TAG,"socketListener:--->connected" );
            // connected must be true before connect() runs; otherwise connect() would discard this
            // new socket and open another one instead of logging in.
            connected=true;

            // With no stored account, connect() posts CONNECTION_SUCCESS_NOACCOUNT, and this
            // callback still posts CONNECTION_SUCCESS_SUCCESS right after.
            connect();//登陆
            //连接成功后
            SendConnectionBroadcast(true,HTAction.CONNECTION_SUCCESS_SUCCESS);

            LogUtil.log(TAG,"socketListener:--->reconnectionSuccessful--->");
        }

        @Override
        public void onConnectFailed() {
            // No reconnect happens here. The next connect() call, such as another TYPE_INIT start,
            // builds a new socket because connected is now false.
            connected=false;

            //连接失败
            SendConnectionBroadcast(false,HTAction.CONNECTION_FAILED_TCP_ERROR);

            LogUtil.log(TAG,"socketListener:--->connectionFailed--->e--->");
        }

        @Override
        public void onAbortDisconnect() {
            connected=false;
            needGetOfflineMsg=true;

            LogUtil.log(TAG,"socketListener:--->connectionClosedOnError--->e---->");
            //连接断开
            SendConnectionBroadcast(false,HTAction.CONNECTION_FAILED_TCP_ERROR);

            LogUtil.log(TAG,"socketListener:--->connectionClosed--->");
        }

        @Override
        public void onRevData(TcpMessage message) {
            LogUtil.log(TAG,"socketListener:--->onRevData--->");
            //消息接收，负责消息的分发
            sendMessageBroadcast(message);
        }

        @Override
        public void onSendFailed(TcpMessage message) {
            // A failed send is only logged; the message is neither queued nor resent.
            LogUtil.log(TAG,"socketListener:--->onSendFailed--->");
        }

        @Override
        public void onRevFailed() {
            LogUtil.log(TAG,"socketListener:--->onRevFailed--->");
        }
    };

    private void clearSocketConnection(){

        // Closing and nulling together make the next initConnection start from a fresh SocketUnit
        // rather than a closed one.
        if (socketUnit != null){

            socketUnit.closeSocket();
            socketUnit = null;
        }
    }

    private void initConnection(){
        // connected only becomes true in socketListener's onConnectSuccess, which calls connect()
        // again to log in.
        // 给出设置（系统属性 im.tcp.host / im.tcp.port）时用它，否则用 Constant 的默认地址
        Constant.MainServerIP = System.getProperty("im.tcp.host", Constant.MainServerIP);
        // The port round-trips through a string: with no property set, the default is printed and
        // parsed back unchanged. A value that is not a number from -32768 to 32767 throws
        // NumberFormatException.
        Constant.MainServerPort = Short.parseShort(System.getProperty("im.tcp.port", "" + Constant.MainServerPort));
        socketUnit = new SocketUnit(this,Constant.MainServerIP,Constant.MainServerPort,socketListener);
        socketUnit.initSocket();
    }

    private void connect() {

        // Two-step flow. The first call, with connected false, rebuilds the socket.
        // onConnectSuccess then sets connected and calls back here, and this branch logs in if the
        // cached user has both an id and a password.
        if (connected){

            if (currentUser != null && StringUtil.notEmpty(currentUser.getUserId())
                    && StringUtil.notEmpty(currentUser.getPassword())){
                Login();
            }else {
                // Reported as a success because the socket is up; only the login is skipped.
                SendConnectionBroadcast(true, HTAction.CONNECTION_SUCCESS_NOACCOUNT);
            }
        }else {

            //未连接时重新建立连接
            clearSocketConnection();
            initConnection();
        }
    }

    private void Logout() {
        LogUtil.log(TAG, "logoutXmpp");
        // Runs on a new thread, so currentUser and socketUnit are cleared only after this method
        // returns. A send racing with it uses either the old unit or null.
        new Thread(new Runnable() {
            public void run() {

                currentUser = null;

                if (socketUnit != null){

                    // The socket is closed only while connected, but the reference is dropped
                    // either way.
                    if (socketUnit.isConnected()){
                        socketUnit.closeSocket();
                    }
                    socketUnit = null;
                }
            }
        }).start();

    }


    private void StartKeepAliveService() {
        LogUtil.log("KeepAliveService", "scheduleJob");
        if ((PreferenceManager.getInstance().isDualProcess()) && Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(getPackageName(), KeepAliveService.class.getName());
            // Job id 1 is fixed, so scheduling again replaces the earlier job with that id instead
            // of adding another.
            JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
            builder.setPeriodic(2000);// 间隔2秒发起
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobInfo jobInfo = builder.build();
            scheduler.schedule(jobInfo);

        }
    }


    /**
     * 登录帧（CMD 3）：Head + Content.UserId
     */
    private void Login() {
        // Builds the login frame with session id 0. The user id string must parse as an int:
        // "1024" becomes 1024, while a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        String body = new Gson().toJson(new LoginJsonBody(0, Integer.parseInt(currentUser.getUserId())));
        // Goes through tcpSendMessage, so if the socket is gone the login is dropped with only a
        // log line.
        tcpSendMessage(new TcpMessage(Constant.Flag_Login, Constant.Cmd_LoginIM, Constant.MsgType_System, 0, body));
    }



}
