/*
 * Shows the user's push inbox messages in a vertical list and turns a tap on a message into a jump
 * to the navigation screen. onCreate wires up the back button and the list, then calls
 * loadInboxMessages. That method asks PushwooshInbox for messages asynchronously and, on success,
 * switches between the list and the empty text. The adapter is created on the first successful
 * non-empty load and reports taps back through onNotifyClick. A receiver for the "NOTIFICATION"
 * action is registered once in onResume and unregistered in onDestroy.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.CastPlaybackActivity;

import com.belretra.viettelphone.adapter.NotifyAdapter;
import com.belretra.viettelphone.onme.R;
import com.pushwoosh.inbox.PushwooshInbox;
import com.pushwoosh.inbox.data.InboxMessage;

import java.util.ArrayList;

public class NotifyActivity extends CastPlaybackActivity implements NotifyAdapter.onNotifyClickListener {
    public static final String TAG = "NotifyActivity";

    public Toolbar toolbar;

    public ImageButton backButton;
    public TextView emptyText;

    public RecyclerView recyclerView;

    public NotifyReceiver receiver;
    public NotifyAdapter adapter;
    public ArrayList<InboxMessage> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notify_layout);

        toolbar = findViewById(R.id.toolbar_notify);
        backButton = findViewById(R.id.btn_back_notifyActivity);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyText = findViewById(R.id.textNoNotify);

        recyclerView = findViewById(R.id.rcvNotify);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        loadInboxMessages();
    }

    /**
     * Any earlier messages are cleared before the request is sent. A failed result leaves the
     * views as they were, and a successful one replaces the field with a new copy of the returned
     * data.
     */
    public void loadInboxMessages() {
        if(messages != null && messages.size() > 0) {
            messages.clear();
        }
        PushwooshInbox.loadMessages(result -> {
            if (result.isSuccess()) {
                messages = new ArrayList<>(result.getData());
                if(messages != null && messages.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    // The adapter is built only once, so later loads neither create nor reattach
                    // one, and the click listener is set a single time.
                    if(adapter == null) {
                        adapter = new NotifyAdapter(this, messages);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnNotifyClickListener(this);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The receiver is set only in onResume, so this check skips unregistering when the
        // activity is destroyed before it ever resumed.
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, so the null check keeps a second receiver
        // from being registered.
        if(receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NOTIFICATION");
            receiver = new NotifyReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onNotifyClick(String codeNotify, String notifyId, String notifyKey) {
        Log.d(TAG, "codeNotify: " + codeNotify + " notifyId: " + notifyId + " notifyKey: " + notifyKey);

        // Marking the message read needs only its code, while navigation needs both id and key, so
        // either step can happen without the other.
        if(codeNotify != null) {
            PushwooshInbox.readMessage(codeNotify);
        }

        if(notifyId != null && notifyKey != null) {
            Intent intent = new Intent(NotifyActivity.this, NavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", notifyKey);
            bundle.putString("id", notifyId);
            // The id and key travel in a Bundle under the "NOTIFICATION" extra, the same shape
            // SplashActivity builds from a push payload.
            intent.putExtra("NOTIFICATION", bundle);
            // The new-task and clear-task flags start NavigationActivity as the root of a fresh
            // task, dropping this screen and everything below it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            // The broadcast is received but nothing is done with it.
            if (action.equals("NOTIFICATION")) {}
        }
    }
}
