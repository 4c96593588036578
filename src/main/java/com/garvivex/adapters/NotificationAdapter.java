package com.garvivex.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.Notification.Notification;

import java.util.ArrayList;

/**
 * Notification list. Each row shows the title and marks unread messages with an icon and bold
 * text.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {
    private final ArrayList<Notification> notifications;
    private final NotificationClickListener nListener;

    public NotificationAdapter(ArrayList<Notification> notifications, NotificationClickListener nListener) {
        this.notifications = notifications;
        this.nListener = nListener;
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
        holder.bindNotification(notifications.get(position));
    }

    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new NotificationHolder(view);
    }

    public interface NotificationClickListener {
        void onClickNotification(String msgId, View caller);
    }

    public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nTitle;
        private final ImageView nStatus;
        private String nMessageId;

        NotificationHolder(View itemView) {
            super(itemView);
            nStatus = itemView.findViewById(R.id.iVNotificationStatus2);
            nTitle = itemView.findViewById(R.id.tvNotificationTitle);
            itemView.setOnClickListener(this);
        }

        void bindNotification(Notification notification) {
            // Any exception, such as a null read flag, ends the bind silently. The title and
            // message id then stay as this holder's previous notification left them.
            try {
                // A read flag of "0" means unread. Any other value shows the row as read.
                if (notification.getRead().equals("0")) {
                    nStatus.setVisibility(View.VISIBLE);
                    nTitle.setTypeface(null, Typeface.BOLD);
                } else {
                    nStatus.setVisibility(View.INVISIBLE);
                    nTitle.setTypeface(null, Typeface.NORMAL);
                }
                nTitle.setText(notification.getMsg_title());
                nMessageId = notification.getMsg_id();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onClick(View v) {
            // nMessageId is null if no bind has yet reached the id assignment.
            nListener.onClickNotification(nMessageId, v);
        }
    }
}
