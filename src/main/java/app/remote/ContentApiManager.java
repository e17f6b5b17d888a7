/*
 * Singleton whose methods each build a UserDataMethod service, attach the active token and queue
 * the call through ApiClient.enqueue. Results reach the given callback as success, a parsed API
 * error or a failure. No state is kept between calls, so these methods may be called in any order.
 */
package app.remote;

import android.text.TextUtils;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.serviceMethod.acms.user.UserDataMethod;

import java.util.List;

import app.constants.CacheCleaner;

/**
 * Singleton for the user's own content: favourites, resume points, watch history, playlists and
 * the paired set-top box.
 */
public class ContentApiManager {

    /**
     * Created once when the class loads; it holds no fields of its own.
     */
    public static ContentApiManager instance = new ContentApiManager();

    public static ContentApiManager getInstance() {
        return instance;
    }

    /**
     * Uses whichever client CacheCleaner holds at the time of each request, so a request made
     * after that client changes goes through the new one.
     */
    private UserDataMethod service() {
        return CacheCleaner.getRetrofitClient().createService(UserDataMethod.class);
    }

    public void getFavoriteVods(int offset, String category, String sort, WindmillCallback callback) {
        // category and sort are passed through as given, to filter and order the server's list.
        ApiClient.enqueue(service().getFavoriteVods(AuthManager.getActiveToken(), offset, category, sort), callback);
    }

    public void getFavoriteChannels(int offset, WindmillCallback callback) {
        ApiClient.enqueue(service().getFavoriteChannels(AuthManager.getActiveToken(), offset), callback);
    }

    public void requestSchedules(int offset, WindmillCallback callback) {
        ApiClient.enqueue(service().getFavoriteSchedules(AuthManager.getActiveToken(), offset), callback);
    }

    /**
     * The resume points (an ArrayList of Resume), at most limit of them.
     */
    public void fetchResumes(int limit, WindmillCallback callback) {
        // The token is read per call, so a request made after a sign-in change uses the new one.
        ApiClient.enqueue(service().getResumes(AuthManager.getActiveToken(), limit), callback);
    }

    /**
     * The programs left unfinished (ProgramList), a page of limit from offset.
     */
    public void getResumePrograms(int offset, int limit, WindmillCallback callback) {
        ApiClient.enqueue(service().getResumePrograms(AuthManager.getActiveToken(), offset, limit), callback);
    }

    public void deleteResume(String programId, WindmillCallback callback) {
        // programId picks the resume point to drop.
        ApiClient.enqueue(service().deleteResume(programId, AuthManager.getActiveToken()), callback);
    }

    public void addFavoriteVods(List<String> programIds, WindmillCallback callback) {
        // The ids go as one comma-joined string, so [a, b] is sent as "a,b"; programIds must not
        // be null, since TextUtils.join iterates it before any request is built.
        ApiClient.enqueue(service().addFavoriteVods(AuthManager.getActiveToken(), TextUtils.join(",", programIds)), callback);
    }

    public void removeFavoriteVods(List<String> programIds, WindmillCallback callback) {
        // Takes the same comma-joined form as addFavoriteVods.
        ApiClient.enqueue(service().deleteFavoriteVods(AuthManager.getActiveToken(), TextUtils.join(",", programIds)), callback);
    }

    public void removeWatchedEntry(String watchedId, WindmillCallback callback) {
        // Removes an entry from the app's own watch history.
        ApiClient.enqueue(service().deleteWatched(watchedId, AuthManager.getActiveToken()), callback);
    }

    public void removeStbWatchedEntry(String watchedId, WindmillCallback callback) {
        // Removes an entry from the set-top box's watch history, a separate call from
        // removeWatchedEntry.
        ApiClient.enqueue(service().deleteStbWatched(watchedId, AuthManager.getActiveToken()), callback);
    }

    public void loadPlaylist(int offset, String category, String sort, WindmillCallback callback) {
        ApiClient.enqueue(service().getPlaylist(AuthManager.getActiveToken(), offset, category, sort), callback);
    }

    public void fetchStbInfo(String userId, WindmillCallback callback) {
        // userId is sent alongside the token to pick the box.
        ApiClient.enqueue(service().getStbInfo(userId, AuthManager.getActiveToken()), callback);
    }
}
