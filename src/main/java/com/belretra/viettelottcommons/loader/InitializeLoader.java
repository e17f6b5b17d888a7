package com.belretra.viettelottcommons.loader;

import android.content.Context;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

/**
 * Runs the loads the app needs before its main screen: the menus (primary) and the channels
 * (secondary). Once every load started has answered, successfully or not, the callback given to
 * initialize hears onInitFinished; MenuManager and ChannelManager then tell what was loaded.
 */
public class InitializeLoader {

    public interface InitCallback {
        void onInitFinished();
    }

    public static InitializeLoader instance = null;

    public final Context context;
    public InitCallback callback = null;
    public int pending = 0;
    private int generation = 0;

    public InitializeLoader(Context context) {
        this.context = context;
    }

    public static synchronized InitializeLoader getInstance(Context context) {
        if (instance == null) {
            instance = new InitializeLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void initialize(InitCallback callback) {
        this.callback = callback;
        pending = 0;
        generation++;
    }

    public void loadPrimary() {
        pending++;
        MenuManager.getInstance().loadMenus(context, new Step());
    }

    public void loadSecondary() {
        pending++;
        ChannelManager.getInstance().loadChannels(new Step());
    }

    /**
     * Runs the loads again for callback.
     */
    public void requestInit(InitCallback callback) {
        initialize(callback);
        loadPrimary();
        loadSecondary();
    }

    private void finished(int stepGeneration) {
        if (stepGeneration != generation) {
            return;
        }
        pending--;
        if (pending == 0 && callback != null) {
            callback.onInitFinished();
        }
    }

    // One load: whatever its answer, it counts as done
    private class Step implements WindmillCallback {
        private final int generation = InitializeLoader.this.generation;

        @Override
        public void onSuccess(Object result) {
            finished(generation);
        }

        @Override
        public void onError(ApiError error) {
            finished(generation);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            finished(generation);
        }
    }
}
