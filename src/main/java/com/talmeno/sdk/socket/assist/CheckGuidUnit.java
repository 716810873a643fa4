/*
 * Tracks outstanding GUIDs, each with the time it was added, and reports those left unremoved too
 * long. AddGuidUnit stores a unit and starts a Handler timer that calls DoCheck every 2500 ms.
 * DoCheck passes each unit older than 5000 ms to the listener and drops it, and RemoveGuidUnit
 * drops a unit early. The timer stops itself once the map is empty, and the next add starts it
 * again. guidSet and isTimerRunning are shared between callers and the handler, guarded by the
 * synchronized methods.
 */
package com.talmeno.sdk.socket.assist;

import android.os.Handler;
import android.os.Message;

import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.app.CrashHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CheckGuidUnit {
	private final String TAG=CheckGuidUnit.class.getSimpleName();
    private final int MSG_TIMER = 0;
	/**
	 * Period of the check timer in milliseconds. With the 5000 ms timeout, a unit is reported
	 * somewhere between about 5000 and 7500 ms after it was added, depending on where the tick
	 * falls.
	 */
	private final int checkInternal=2500;
	private final int waitTimeout=5000;
	/**
	 * Keyed by GUID, so adding a unit whose GUID is already present replaces the old one and
	 * restarts its timeout.
	 */
	private HashMap<String, GuidUnit> guidSet=new HashMap<String, GuidUnit>();
	private CheckGuidListener listener;
	private boolean isTimerRunning=false;
	public CheckGuidUnit(CheckGuidListener l){
		listener=l;
	}
	
	public class GuidUnit{
		private String guid;
		private int msgId;
		private int talkWith;
		private long addTime;
		public GuidUnit(String guid,int msgId,int talkWith){
			this.guid=guid;
			this.msgId=msgId;
			this.talkWith=talkWith;
			// Wall-clock stamp the timeout is measured from; setAddTime moves it.
			this.addTime=System.currentTimeMillis();
		}
		public String getGuid() {
			return guid;
		}
		public void setGuid(String guid) {
			this.guid = guid;
		}
		public int getMsgId() {
			return msgId;
		}
		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}
		public int getTalkWith() {
			return talkWith;
		}
		public void setTalkWith(int talkWith) {
			this.talkWith = talkWith;
		}
		public long getAddTime() {
			return addTime;
		}
		public void setAddTime(long addTime) {
			this.addTime = addTime;
		}
	}
	
    public interface CheckGuidListener {
        public void onRevTimeout(GuidUnit unit);
    }
    
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object, and that thread must have one.
     */
    private Handler clientEngineHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIMER:
                	DoCheck();
                	// DoCheck may have emptied the map and stopped the timer, in which case no
                	// further tick is queued.
                	if(isTimerRunning)
                		clientEngineHandler.sendEmptyMessageDelayed(MSG_TIMER, checkInternal);
                    break;
            }
        }
    };
    
    public synchronized void AddGuidUnit(GuidUnit g){
    	guidSet.put(g.getGuid(), g);
    	LogUtil.log(TAG, "add:"+g.getGuid());
    	// The flag keeps repeated adds from queueing extra timer messages.
    	if(isTimerRunning==false){
    		clientEngineHandler.sendEmptyMessageDelayed(MSG_TIMER, checkInternal);
    		isTimerRunning=true;
    		LogUtil.log(TAG, "启动timer");
    	}
    }
    
    public synchronized void RemoveGuidUnit(String guid){
    	try {
			guidSet.remove(guid);
			LogUtil.log(TAG, "remove:"+guid);
			if(guidSet.isEmpty()){
				StopCheck();
			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}
    	
    }
    
    public synchronized void DoCheck(){
    	if(guidSet.isEmpty()){
    		StopCheck();
    		return;
    	}
    	LogUtil.log(TAG, "检测中--------");
    	try {
    		// iterate over a copy, timed-out units are removed from guidSet inside the loop
    		Iterator iterator=new HashMap<String, GuidUnit>(guidSet).entrySet().iterator();
    		while(iterator.hasNext()){
    			Map.Entry<String, GuidUnit> entry=(Map.Entry<String, GuidUnit>) iterator.next();
    			LogUtil.log(TAG, "now:"+System.currentTimeMillis()+",timeout:"+(entry.getValue().getAddTime()+waitTimeout));
				if(entry.getValue().getAddTime()+waitTimeout<System.currentTimeMillis()){
					//验证超时
					listener.onRevTimeout(entry.getValue());
					// Removing the last unit calls StopCheck, which clears the flag so the handler
					// does not reschedule.
					RemoveGuidUnit(entry.getKey());
				}
			}
		} catch (Exception e) {
			CrashHandler.getInstance().RecordException(e);
		}
    }
    
    public void StopCheck(){
		clientEngineHandler.removeCallbacksAndMessages(null);
		isTimerRunning=false;
		LogUtil.log(TAG, "停止timer");
    }
}
