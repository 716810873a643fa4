package com.baidu.mapapi.radar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu radar (nearby) map service (the Baidu SDK and its cloud are not served):
 * keeps each user's last uploaded position and comments in this process and answers the listeners
 * at once; an upload without a user id or a position gets RADAR_NO_RESULT.
 */
public class RadarSearchManager {
    private static final RadarSearchManager instance = new RadarSearchManager();
    private final List<RadarSearchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, RadarUploadInfo> uploads = new ConcurrentHashMap<>();
    private String userId;

    public static RadarSearchManager getInstance() {
        return instance;
    }

    public void addNearbyInfoListener(RadarSearchListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public boolean uploadInfoRequest(RadarUploadInfo info) {
        RadarSearchError state = RadarSearchError.RADAR_NO_RESULT;
        if (userId != null && info != null && info.pt != null) {
            uploads.put(userId, info);
            state = RadarSearchError.RADAR_NO_ERROR;
        }
        for (RadarSearchListener listener : listeners) {
            listener.onGetUploadState(state);
        }
        return state == RadarSearchError.RADAR_NO_ERROR;
    }
}
