package app.support;

import app.remote.ApiClient;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

/**
 * What is being cast to the Chromecast and where it stands: the connection, the kind of content
 * (VOD, channel schedule, catch-up, timeshift), the VOD or schedule, and the positions and offsets
 * the cast controls show. Screens record here what they hand to the cast device and then send the
 * matching local broadcast (CAST_VOD, CAST_CHANNEL, CAST_CATCHUP); CastPlaybackActivity reads it
 * back and loads the media. Nothing here starts Play services: the remote player is asked only
 * when CastPlaybackActivity's availability check has created the CastContext.
 */
public class CastManager {

    // Content types
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VOD = 1;
    public static final int TYPE_SCHEDULE = 2;
    public static final int TYPE_CATCHUP = 3;
    public static final int TYPE_CHANNEL = TYPE_SCHEDULE;
    public static final int TYPE_LIVE = TYPE_SCHEDULE;
    public static final int TYPE_TIMESHIFT = 4;
    public static final int CAST_TYPE_VOD = TYPE_VOD;
    public static final int PLAY_TYPE_CHANNEL = TYPE_SCHEDULE;

    // Connection and player states
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_PLAYING_VOD = 3;

    // Cast media metadata keys
    public static final String KEY_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String KEY_CONTENT_ID = "CONTENT_ID";
    public static final String KEY_START = "START";
    public static final String KEY_END = "END";

    // Local broadcasts
    public static final String CAST_VOD_LOADED_ACTION = "CastManager.CAST_VOD_LOADED";
    public static final String ACTION_RELOAD_CONTROL = "CastManager.RELOAD_CONTROL";
    public static final String ACTION_SCHEDULE_CHANGED = "CastManager.SCHEDULE_CHANGED";
    public static final String ACTION_PLAY_NEXT = "CastManager.PLAY_NEXT";

    public static final String NO_DEVICE = "CHROME_NONE_CAST_DEVICE";

    private static CastManager instance;

    private boolean connected;
    private boolean mediaLoading;
    private boolean stoppedByUser;
    private boolean playlistMode;
    private boolean timeShift;
    private boolean customSkin;
    private boolean checkPointDisabled;
    private int contentType = TYPE_NONE;
    private String deviceName = NO_DEVICE;
    private String castDeviceId = NO_DEVICE;

    private Vod vod;
    private ProgramVodInfo programVodInfo;
    /** The live channel's schedule being cast: the one the cast bar, the controller and the checks read. */
    private Schedule schedule;
    private Schedule catchUpSchedule;
    private ArrayList<Schedule> catchUpSchedules = new ArrayList<>();

    private long position = -1L;
    private long startPosition;
    private long pauseTime;
    private long timeShiftMs = -1L;
    private long channelOffset;
    private long scheduleOffset;
    private int checkPoint;

    public static synchronized CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    /**
     * The remote player of the current cast session, or null when no CastContext has been created
     * (Play services missing or casting off) or no session is connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastContext context = CastContext.getSharedInstance();
        if (context == null) return null;
        CastSession session = context.getSessionManager().getCurrentCastSession();
        return session == null || !session.isConnected() ? null : session.getRemoteMediaClient();
    }

    // Connection

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            contentType = TYPE_NONE;
            mediaLoading = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCastConnected() {
        return connected;
    }

    /** True while connected and some content has been handed to the device. */
    public boolean isCasting() {
        return connected && contentType != TYPE_NONE;
    }

    public boolean isCastingLive() {
        return isCasting() && contentType == TYPE_SCHEDULE;
    }

    public int getCastState() {
        if (!connected) return STATE_IDLE;
        if (mediaLoading) return STATE_LOADING;
        return STATE_CONNECTED;
    }

    public int getConnectionState() {
        return getCastState();
    }

    public int getState() {
        return getCastState();
    }

    public int getPlaybackState() {
        return isCasting() && contentType == TYPE_VOD && !mediaLoading ? STATE_PLAYING_VOD : getCastState();
    }

    /** The remote player is idle when no session plays anything. */
    public boolean isRemoteIdle() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client == null || client.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE;
    }

    public void setMediaLoading(boolean loading) {
        mediaLoading = loading;
    }

    public boolean isChangingMedia() {
        return mediaLoading;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getCastDeviceId() {
        return castDeviceId;
    }

    public void setCastDeviceId(String id) {
        castDeviceId = id;
    }

    public boolean isStoppedByUser() {
        return stoppedByUser;
    }

    public void setStoppedByUser(boolean stopped) {
        stoppedByUser = stopped;
    }

    public boolean isCustomSkin() {
        return customSkin;
    }

    public boolean isCheckPointDisabled() {
        return checkPointDisabled;
    }

    // Content type

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int type) {
        contentType = type;
    }

    public int getCastType() {
        return contentType;
    }

    public void setCastType(int type) {
        contentType = type;
    }

    public int getPlayType() {
        return contentType;
    }

    // VOD

    public Vod getVod() {
        return vod;
    }

    public Vod getCurrentVod() {
        return vod;
    }

    public Vod getCastVod() {
        return vod;
    }

    /** Records a VOD to cast from position ms; the caller then broadcasts CAST_VOD. */
    public void setVod(Vod vod, long position) {
        this.vod = vod;
        this.position = position;
        this.contentType = TYPE_VOD;
        this.stoppedByUser = false;
    }

    public void setVod(Vod vod, long position, boolean playlistMode) {
        setVod(vod, position);
        this.playlistMode = playlistMode;
    }

    public void setCurrentVod(Vod vod, long position) {
        setVod(vod, position);
    }

    public void castVod(Vod vod, long position) {
        setVod(vod, position, false);
    }

    public void castVod(Vod vod, long position, boolean playlistMode) {
        setVod(vod, position, playlistMode);
    }

    public void playVod(Vod vod, long position) {
        setVod(vod, position);
    }

    public void playVod(Vod vod, long position, boolean playlistMode) {
        setVod(vod, position, playlistMode);
    }

    public void setPlaylistVod(Vod vod, long position, boolean playlistMode) {
        setVod(vod, position, playlistMode);
    }

    public boolean isPlaylistMode() {
        return playlistMode;
    }

    public boolean hasPlaylist() {
        return playlistMode && AppSession.getInstance().getPlaylist().size() > 1;
    }

    public ProgramVodInfo getProgramVodInfo() {
        return programVodInfo;
    }

    /** The next entry of the playlist after the cast VOD, when the cast runs in playlist mode. */
    public void loadProgramVodInfo(WindmillCallback callback) {
        Vod next = nextInPlaylist();
        if (next == null) {
            callback.onError(new ApiError("E_NO_NEXT", "no next VOD"));
            return;
        }
        programVodInfo = new ProgramVodInfo(next);
        callback.onSuccess(programVodInfo);
    }

    public void loadNextEpisode(WindmillCallback callback) {
        loadProgramVodInfo(callback);
    }

    private Vod nextInPlaylist() {
        ArrayList<Vod> list = AppSession.getInstance().getPlaylist();
        if (vod == null || list == null) return null;
        for (int i = 0; i < list.size() - 1; i++) {
            if (vod.getId() != null && vod.getId().equals(list.get(i).getId())) return list.get(i + 1);
        }
        return null;
    }

    // Schedules: the live channel, catch-up and timeshift

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getCurrentSchedule() {
        return schedule;
    }

    public void setCurrentSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getCastingSchedule() {
        return isCasting() ? schedule : null;
    }

    public Schedule getChannelSchedule() {
        return schedule;
    }

    public void setChannelSchedule(Schedule schedule) {
        this.schedule = schedule;
        if (schedule != null) {
            contentType = TYPE_SCHEDULE;
        }
    }

    public void castSchedule(Schedule schedule, long offset) {
        setChannelSchedule(schedule);
        channelOffset = offset;
    }

    public Schedule getCatchUpSchedule() {
        return catchUpSchedule;
    }

    public void setCatchUp(Schedule schedule, long position) {
        catchUpSchedule = schedule;
        this.position = position;
        contentType = TYPE_CATCHUP;
        stoppedByUser = false;
    }

    public void loadCatchup(Schedule schedule, long position) {
        setCatchUp(schedule, position);
    }

    public void castCatchup(Schedule schedule, long position) {
        setCatchUp(schedule, position);
    }

    public void setTimeshiftSchedule(Schedule schedule, long position) {
        setChannelSchedule(schedule);
        this.position = position;
        timeShift = true;
    }

    /** The catch-up list the cast schedule belongs to; CastPlaybackActivity hands it in. */
    public void setCatchUpSchedules(ArrayList<Schedule> schedules) {
        catchUpSchedules = schedules == null ? new ArrayList<Schedule>() : schedules;
    }

    /** The schedule after the cast catch-up one in the catch-up list, or null at its end. */
    public Schedule getNextSchedule() {
        if (catchUpSchedule == null) return null;
        for (int i = 0; i < catchUpSchedules.size() - 1; i++) {
            if (isSame(catchUpSchedules.get(i), catchUpSchedule)) return catchUpSchedules.get(i + 1);
        }
        return null;
    }

    /** The channel's schedules from the current one's start to its end, the next one among them: a ScheduleListRes. */
    public void loadCatchUpSchedules(Schedule current, WindmillCallback callback) {
        ApiClient.getInstance().getSchedules(current.getChannel().getId(), current.getStart(), current.getEnd(), 10000, callback);
    }

    /** Finds a schedule by id among those the cast holds. */
    public void loadSchedule(String scheduleId, WindmillCallback callback) {
        Schedule found = findSchedule(scheduleId);
        if (found == null) {
            callback.onError(new ApiError("E_NOT_FOUND", "schedule " + scheduleId));
        } else {
            callback.onSuccess(found);
        }
    }

    public void loadCatchUpSchedule(String scheduleId, WindmillCallback callback) {
        loadSchedule(scheduleId, callback);
    }

    /**
     * The catch-up schedule the cast media names: its id, or its channel id with its start and end
     * (ms) as the cast metadata carries them.
     */
    public void loadCatchUpSchedule(String id, WindmillCallback callback, double start, double end) {
        Schedule found = findSchedule(id);
        if (found == null) {
            for (Schedule s : catchUpSchedules) {
                if (s.getChannel() != null && id != null && id.equals(s.getChannel().getId())
                        && s.getStart() == (long) start && s.getEnd() == (long) end) {
                    found = s;
                }
            }
        }
        if (found == null) {
            callback.onError(new ApiError("E_NOT_FOUND", "schedule " + id));
        } else {
            callback.onSuccess(found);
        }
    }

    private Schedule findSchedule(String id) {
        if (id == null) return null;
        ArrayList<Schedule> all = new ArrayList<>(catchUpSchedules);
        all.add(catchUpSchedule);
        all.add(schedule);
        for (Schedule s : all) {
            if (s != null && id.equals(s.getId())) return s;
        }
        return null;
    }

    private static boolean isSame(Schedule a, Schedule b) {
        return a == b || (a.getId() != null && a.getId().equals(b.getId()));
    }

    // Positions and offsets (ms unless named otherwise)

    public boolean isTimeShift() {
        return timeShift;
    }

    public void setTimeshift(boolean timeShift) {
        this.timeShift = timeShift;
    }

    public void setTimeshiftSeconds(long seconds) {
        timeShiftMs = seconds * 1000L;
        timeShift = seconds > 0;
    }

    public long getTimeShiftMs() {
        return timeShiftMs;
    }

    public void setTimeShiftOffset(long offset) {
        timeShiftMs = offset;
    }

    /** The remote player's position when a session plays, else the last recorded one (-1: none). */
    public long getCastPosition() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.hasMediaSession()) return client.getApproximateStreamPosition();
        return position;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPositionMs() {
        return getCastPosition();
    }

    public int getPositionSeconds() {
        return (int) (position / 1000L);
    }

    public void setPositionSeconds(int seconds) {
        position = seconds * 1000L;
    }

    public long getCurrentPositionSec() {
        return getCastPosition() / 1000L;
    }

    public long getVodPosition() {
        return position;
    }

    public void setVodPosition(int position) {
        this.position = position;
    }

    public long getCatchUpPosition() {
        return position;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getStartPosition() {
        return startPosition;
    }

    /** How far behind live the channel is cast, in ms, as castSchedule was handed it. */
    public long getChannelStartOffset() {
        return channelOffset;
    }

    public long getChannelOffset() {
        return channelOffset;
    }

    public void setChannelOffset(long offset) {
        channelOffset = offset;
    }

    public long getScheduleOffset() {
        return scheduleOffset;
    }

    public void setScheduleOffset(long offset) {
        scheduleOffset = offset;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long time) {
        pauseTime = time;
    }

    public int getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }
}
