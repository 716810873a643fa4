package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu radar (nearby) map service (the Baidu SDK and its cloud are not served):
 * keeps each user's last uploaded position and comments in this process and answers the listeners
 * at once; an upload without a user id or a position gets RADAR_NO_RESULT. A nearby request lists
 * the other users' positions within the radius (great-circle distance), sorted and paged as asked;
 * an empty page gets RADAR_NO_RESULT. clearUserInfo removes the own entry; destroy drops the
 * listeners and the user id (the positions stay with the service).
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

    public boolean nearbyInfoRequest(RadarNearbySearchOption option) {
        List<RadarNearbyInfo> found = new ArrayList<>();
        for (Map.Entry<String, RadarUploadInfo> e : uploads.entrySet()) {
            int distance = (int) distance(option.centerPt, e.getValue().pt);
            if (!e.getKey().equals(userId) && distance <= option.radius) {
                RadarNearbyInfo info = new RadarNearbyInfo();
                info.userID = e.getKey();
                info.comments = e.getValue().comments;
                info.distance = distance;
                found.add(info);
            }
        }
        Collections.sort(found, new Comparator<RadarNearbyInfo>() {
            @Override
            public int compare(RadarNearbyInfo a, RadarNearbyInfo b) {
                return Integer.compare(a.distance, b.distance);
            }
        });
        if (option.sortType == RadarNearbySearchSortType.distance_from_far_to_near) {
            Collections.reverse(found);
        }
        RadarNearbyResult result = new RadarNearbyResult();
        int from = option.pageNum * option.pageCapacity;
        for (int i = from; i >= 0 && i < found.size() && i < from + option.pageCapacity; i++) {
            result.infoList.add(found.get(i));
        }
        RadarSearchError state = result.infoList.isEmpty() ? RadarSearchError.RADAR_NO_RESULT : RadarSearchError.RADAR_NO_ERROR;
        for (RadarSearchListener listener : listeners) {
            listener.onGetNearbyInfoList(result, state);
        }
        return true;
    }

    public void clearUserInfo() {
        RadarSearchError state = userId != null && uploads.remove(userId) != null
                ? RadarSearchError.RADAR_NO_ERROR : RadarSearchError.RADAR_NO_RESULT;
        for (RadarSearchListener listener : listeners) {
            listener.onGetClearInfoState(state);
        }
    }

    public void destroy() {
        listeners.clear();
        userId = null;
    }

    /** 两点间的球面距离（米） */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
