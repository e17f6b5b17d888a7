/*
 * Binds push inbox messages to item_notify rows showing title and body text, with the title in
 * bold while the message is unread. The click handler is installed on each bind and reads the
 * listener only when the row is tapped, so a listener set after binding still works. At tap time
 * the message's action params are parsed as JSON into PushDataModel, and its id and key go to the
 * listener.
 */
package com.belretra.viettelphone.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelphone.onme.R;
import com.google.gson.Gson;
import com.pushwoosh.inbox.data.InboxMessage;

import java.util.ArrayList;

/**
 * Rows of the push inbox: title and text, unread ones in bold. A tap hands the listener the
 * message's code and the "id" and "key" of its payload (null when the payload has none).
 */
public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.NotifyViewHolder> {
    public Context context;
    public ArrayList<InboxMessage> messages;
    public onNotifyClickListener listener;

    public interface onNotifyClickListener {
        void onNotifyClick(String code, String id, String type);
    }

    public NotifyAdapter(Context context, ArrayList<InboxMessage> messages) {
        this.context = context;
        // The list is kept, not copied; a null list shows no rows.
        this.messages = messages;
    }

    public void setOnNotifyClickListener(onNotifyClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(ArrayList<InboxMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notify, parent, false);
        return new NotifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifyViewHolder holder, int position) {
        final InboxMessage message = messages.get(position);
        holder.titleText.setText(message.getTitle());
        // The typeface is set both ways on each bind because a recycled row may still be bold from
        // an unread message.
        holder.titleText.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.messageText.setText(message.getMessage());
        // A new listener on each bind captures this position's message, so a recycled row opens
        // the message it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                PushDataModel data = null;
                try {
                    // Gson returns null for null params, so id and type then reach the listener as
                    // nulls, just as they do when parsing fails.
                    data = new Gson().fromJson(message.getActionParams(), PushDataModel.class);
                } catch (Exception e) {
                    // A malformed payload opens nothing; the message is still marked read.
                }
                // The payload's key is passed as the listener's type argument.
                listener.onNotifyClick(message.getCode(), data != null ? data.getId() : null,
                        data != null ? data.getKey() : null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public static class NotifyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView messageText;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            messageText = itemView.findViewById(R.id.message);
        }
    }
}
