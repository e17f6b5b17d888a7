/*
 * Lists the user's Pushwoosh inbox messages, showing an empty-state text when there are none or
 * the load fails, and a loading layout while loading. The list loads once the view is created and
 * reloads on each "NOTIFICATION" broadcast through NotifyReceiver, which lives from onResume to
 * onDestroyView. Tapping a message marks it read and hands its type and id to the host activity as
 * a deep link. The host must be a NavigationActivity, which this fragment also drives for the
 * bottom bar, action bar and back navigation.
 */
package app.ui.browse.notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.ui.VodDetailFragment;

import com.belretra.viettelphone.adapter.NotifyAdapter;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.pushwoosh.inbox.PushwooshInbox;
import com.pushwoosh.inbox.data.InboxMessage;

import java.util.ArrayList;
import java.util.Collection;

public class NotifyFragment extends VodDetailFragment implements
        NotifyAdapter.onNotifyClickListener {

    public static final String TAG = NotifyFragment.class.getName();
    public View rootView;
    public RecyclerView recyclerView;
    public ArrayList<InboxMessage> messages;
    public NotifyAdapter adapter;
    public TextView emptyView;
    public NavigationActivity activity;
    public NotifyReceiver receiver;
    public static final String NOTIFY_TAG = "NotifyFragment";
    public Toolbar toolbar;
    public ImageButton backButton;
    public RelativeLayout loadingLayout;
    public boolean loading;

    @Override
    public void onAttach(Activity context) {
        // The field is set before super.onAttach, and a host that is not a NavigationActivity
        // throws ClassCastException.
        activity = (NavigationActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notify_layout, container, false);

        toolbar = rootView.findViewById(R.id.toolbar_notify);
        loadingLayout = rootView.findViewById(R.id.layoutLoadingNotify);

        backButton = rootView.findViewById(R.id.btn_back_notifyActivity);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's type is NavigationActivity, so this check passes whenever the
                // activity is non-null; the notify screen is closed before going back.
                if (activity instanceof NavigationActivity) {
                    activity.closeNotifyScreen();
                    activity.onBackPressed();
                }
            }
        });

        emptyView = rootView.findViewById(R.id.textNoNotify);
        recyclerView = rootView.findViewById(R.id.rcvNotify);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bottom bar is hidden while this screen is shown.
        activity.hideBottomBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the from-notification flag that onNotifyClick sets before opening a deep link.
        activity.setFromNotification(false);
        activity.setNotifyVisible(true);
        activity.refreshActionBar();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFICATION");
        // onResume can run again without onDestroyView, so the old receiver is unregistered first
        // and only one stays registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new NotifyReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        // Nulling the field stops the next onResume from unregistering the same receiver a second
        // time.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void loadMessages() {
        // Reloads started by NotifyReceiver set loading first, so they refresh the list without
        // showing the loading layout.
        if (RelativeLayout.GONE == loadingLayout.getVisibility() && !loading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (messages != null && messages.size() > 0) {
            messages.clear();
        }
        // The callback sets every view. A non-empty result shows the list, creating the adapter on
        // the first load and updating it afterwards. An empty or failed result shows emptyView,
        // and every path hides the loading layout.
        PushwooshInbox.loadMessages(result -> {
            if (result.isSuccess()) {
                Collection<InboxMessage> msg = result.getData();
                // The result collection is copied into a new list, which replaces the one cleared
                // above.
                messages = new ArrayList<>(msg);

                if (messages != null && messages.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new NotifyAdapter(getActivity(), messages);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnNotifyClickListener(this);
                    } else {
                        adapter.setMessages(messages);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNotifyClick(String code, String id, String type) {
        // Marking as read needs the code; a null code skips only this step.
        if (code != null)
            PushwooshInbox.readMessage(code);

        // The type "VOD" is passed on as "vod", the name openFromBundle knows. Other types are not
        // changed.
        if (!TextUtils.isEmpty(type) && type.equals("VOD")) {
            type = "vod";
        }

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
            Bundle args = new Bundle();
            args.putString("key", type);
            args.putString("id", id);
            activity.setDeepLinkArgs(args);
            activity.setFromNotification(true);
            activity.openDeepLink();
        }
    }

    /**
     * An inner class that uses the fragment's loading flag and loadMessages.
     */
    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Other actions are ignored.
            if (action.equals("NOTIFICATION")) {
                loading = true;
                loadMessages();
            }
        }
    }
}
