/*
 * Holds one shared RecordingManager, created lazily by getInstance. It answers lookups against a
 * map of recording data keyed by string, and both lookups treat a missing map as empty, returning
 * null or false. The class also defines key, action, status and mode constants and a flag telling
 * whether a recording is in progress.
 */
package com.belretra.viettelphone.manager;

import app.datetime.Logger;
import app.model.ErrorResult;
import app.model.HomeTabFragment;

import java.util.HashMap;

public class RecordingManager {

    public static final String TAG = RecordingManager.class.getName();
    public boolean recording = false;
    public int count = 0;

    public static final String KEY_CHANNEL_NUM = "channel_num";
    public static final String KEY_SERVICE_ID = "service_id";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String ACTION_CANCEL = "cancel";

    public static final String STATUS_RECORDING = "recording";
    public static final String STATUS_DELETED = "deleted";
    public static boolean initialized;
    public final static int MODE_SINGLE = 1;

    public static final int MODE_MULTIPLE = 2;


    public static RecordingManager instance;


    public interface OnInitResult {

        public void onInitResult();
    }

    public interface OnResult {

        public void onResult(ErrorResult error, boolean isLastEpg);
    }

    /**
     * Nothing in this class assigns it, so it stays null until it is set through the public field,
     * and getRecordingMap returns that same map.
     */
    public HashMap<String, HomeTabFragment.RecordingData> recordingDataMap = null;


    /**
     * Synchronized, so concurrent first calls through this method create only one instance.
     */
    public static synchronized RecordingManager getInstance() {
        Logger.log(TAG, "called getInstance() ");
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    public HashMap<String, HomeTabFragment.RecordingData> getRecordingMap() {
        return recordingDataMap;
    }



    public boolean isRecording() {
        return recording;
    }



    public HomeTabFragment.RecordingData getRecordingData(String key) {
        Logger.log(TAG, "called getRecordingData() ");
        if (recordingDataMap == null)
            return null;
        return recordingDataMap.get(key);
    }

    public boolean isRecorded(String key) {
        Logger.log(TAG, "called isRecorded ");
        if (recordingDataMap == null)
            return false;
        // A key mapped to a null value counts as not recorded, the same as an absent key.
        return recordingDataMap.get(key) != null;
    }

}
