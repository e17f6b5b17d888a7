/*
 * Wraps the static AltiPlayer calls in a single playback lifecycle. A static lock and a static
 * playerState are shared by every wrapper instance. The first construction sets up the native
 * player and starts writing a DRM config file on a background thread. open() moves the state from
 * IDLE to LOADING to PREPARED, and to SURFACE_READY once a surface has been applied; stop()
 * releases the player and returns to IDLE. Player callbacks reach this object after a successful
 * open() and are forwarded to the optional listener.
 */
package app.player;

import android.content.Context;
import android.view.Surface;

import app.datetime.Logger;

import com.belretra.media.AltiPlayer;
import com.belretra.media.AltiPlayerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayerWrapper implements AltiPlayerListener {
    public static final String LOG_TAG = "a";
    public static final int STATE_NONE = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_SURFACE_READY = 4;

    /**
     * These are static, so every wrapper sees the same player state. No method here sets the state
     * back to STATE_NONE, so setupPlayer runs at most once per process.
     */
    public static final Object lock = new Object();
    public static int playerState = STATE_NONE;

    /**
     * If stop() runs while the state is LOADING, it only sets this flag; open() checks it after
     * loading and performs the stop then.
     */
    public boolean stopRequested = false;
    public int videoWidth;
    public int videoHeight;
    public Surface surface;

    public AltiPlayerListener listener;

    public void pause() {
        AltiPlayer.q();
    }

    public void resume() {
        AltiPlayer.t();
    }

    public void stop() {
        synchronized (lock) {
            if (playerState == STATE_LOADING) {
                stopRequested = true;
            } else {
                // Only PREPARED and SURFACE_READY have a loaded player to release. Calling stop
                // from NONE or IDLE just sets the state to IDLE.
                if (playerState > STATE_LOADING) {
                    AltiPlayer.r();
                    AltiPlayer.s();
                }
                playerState = STATE_IDLE;
                stopRequested = false;
            }
        }
    }

    public PlayerWrapper(Context context) {
        synchronized (lock) {
            if (playerState == STATE_NONE) {
                setupPlayer(context);
                playerState = STATE_IDLE;
            }
        }
    }


    private void setupPlayer(Context context) {
        // 앱 files 디렉토리가 없으면 생성된다.
        context.getFilesDir().getAbsolutePath();
        // The config file name comes from the "yyyyMMddHHmmss" pattern: 14 digits followed by
        // ".CFG". That gives a new file on each setup that falls in a different second.
        String dbPath = context.getApplicationInfo().nativeLibraryDir;
        String cfgPath = context.getApplicationInfo().dataDir + "/files/player";
        String cfgSrc = context.getApplicationInfo().dataDir + "/Northwind/DRM";
        String cfgName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".CFG";

        //cfgSrc디렉토리 생성하고.
        File driSrcFile = ensureDirectory(cfgSrc);

        //cfgPath 디렉토리 생성하고
        File drmDstDir = ensureDirectory(cfgPath);

        //cfgPath/cfgName 파일 생성한다.
        File drmDstFile = createFile(drmDstDir, cfgPath + "/" + cfgName);

        // The native player is initialised first. The license write then continues on its own
        // thread, so it may finish after setupPlayer returns.
        AltiPlayer.a(dbPath, cfgPath, context);
        requestDrmLicense(driSrcFile, drmDstFile, context);


    }

    /**
     * The result of mkdirs is ignored, so the returned File may point to a directory that still
     * does not exist. Synchronized on this instance, not on lock.
     */
    public synchronized File ensureDirectory(String path)
    {
        File dir = new File(path);
        if (!dir.exists())
        {
            Logger.log(LOG_TAG, "폴더 생성- " +path);
            dir.mkdirs();
        }
        return dir;
    }

    public int getDuration() {
        return AltiPlayer.i();
    }

    public boolean isPaused() {
        return AltiPlayer.p();
    }

    /**
     * Returns -2 when a load is already in progress or a stream is open (stop() must come first).
     * Returns AltiPlayer.b's negative result as is, with the state reset to IDLE. Returns -1 when
     * a stop was requested during the load, and 0 on success.
     */
    public int open(String uri) {
        synchronized (lock) {
            if (playerState >= STATE_LOADING) {
                return -2;
            }

            playerState = STATE_LOADING;
            int result = AltiPlayer.b(uri);
            // The state is set to PREPARED before the result is checked; both failure branches
            // below replace it, so only a successful load stays PREPARED.
            playerState = STATE_PREPARED;

            if (result < 0 || stopRequested) {
                if (result < 0) {
                    playerState = STATE_IDLE;
                    return result;
                } else {
                    // synchronized is re-entrant, so this nested stop() runs while the lock is
                    // still held. It sees PREPARED, releases the player, and clears stopRequested.
                    stop();

                    return -1;
                }
            } else {
                // Registers this wrapper for AltiPlayer callbacks, which the overrides below then
                // forward to listener.
                AltiPlayer.b(this);
                videoWidth = AltiPlayer.n();
                videoHeight = AltiPlayer.l();

                // A surface given before open() is stored by setSurface and applied here; a
                // surface given later is applied by setSurface itself.
                if (surface != null) {
                    applySurface();
                }

                return 0;
            }
        }
    }

    public void setSurface(Surface surface) {
        synchronized (lock) {
            this.surface = surface;

            // In IDLE or LOADING, the surface is only stored and waits for open().
            if (playerState == STATE_PREPARED || playerState == STATE_SURFACE_READY) {
                applySurface();
            }
        }
    }

    public void applySurface() {
        synchronized (lock) {
            AltiPlayer.a(surface);
            playerState = STATE_SURFACE_READY;
        }
    }

    public void seekTo(int msec) {
        AltiPlayer.a(msec, false);
    }

    public void start(int playType) {
        Logger.log("BlackScreen", "BlackScreen start");
        AltiPlayer.g(playType);
    }

    /**
     * True in every state except LOADING, including NONE and IDLE.
     */
    public boolean isReady() {
        return (playerState != STATE_LOADING);
    }

    public void setListener(AltiPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Each forwarding callback does nothing when no listener has been set.
     */
    @Override
    public void onComplete() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    public boolean isEnabled(boolean isEnabled) {
        return true;
    }

    @Override
    public void onSeek(int result) {
        if (this.listener != null) {
            this.listener.onSeek(result);
        }
    }

    /**
     * Not forwarded to the listener. The same holds for onBuffer(int).
     */
    @Override
    public void onUrlLoaded(String url) {

    }


    @Override
    public void onReady(int contentSourceId, int bitrate) {
        if (this.listener != null) {
            this.listener.onReady(contentSourceId, bitrate);
        }
    }

    @Override
    public void onBuffer(int percent) {
    }

    @Override
    public void onVideoSize(int width, int height) {
        if (this.listener != null) {
            this.listener.onVideoSize(width, height);
        }
    }

    @Override
    public void onError(int what, int extra) {
        if (this.listener != null) {
            this.listener.onError(what, extra);
        }
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getPosition() {
        return AltiPlayer.h();
    }

    public boolean isPlaying() {
        return AltiPlayer.m();
    }

    /**
     * Builds a "|"-separated string from fixed fields, the string returned by AltiPlayer.a() and
     * the absolute path of drmDir; the string ends with a trailing "|". The write happens on a new
     * thread that is never joined, so callers get no signal when it finishes. A null cfgFile makes
     * writeBytes return false.
     */
    public void requestDrmLicense(final File drmDir, final File cfgFile, final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String mac = AltiPlayer.a();
                String dirInfo =  drmDir.getAbsolutePath();
                String drmInfo = "DRM_ID_PLACEHOLDER"
                        +"|"+"DRM_KEY_PLACEHOLDER"
                        +"|"+"203.0.113.10"
                        +"|"+"80"
                        +"|"+mac
                        +"|"+"SHV-E120K"
                        +"|"+dirInfo
                        +"|"+"Northwind"
                        +"|"  ;

                writeBytes(cfgFile, drmInfo.getBytes());
            }
        });

        thread.start();
    }


    /**
     * Returns null when folder is not a directory. Otherwise it returns the File even if
     * createNewFile failed or threw, so the file may not exist.
     */
    public File createFile(File folder, String fileName) {
        File newFile = null;

        if (folder.isDirectory()) {
            newFile = new File(fileName);
            if (!newFile.exists()) {
                try {
                    boolean result = newFile.createNewFile();
                    Logger.log(LOG_TAG, "파일생성" + result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return newFile;
    }

    /**
     * Overwrites the file's contents. Returns false only for a null or missing file or null
     * source; once those checks pass it returns true even if the write throws.
     */
    public boolean writeBytes(File file, byte[] source) {
        boolean rtnOk = false;

        if (file != null && file.exists() && source != null) {
            rtnOk = true;

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(source);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rtnOk;
    }
}
