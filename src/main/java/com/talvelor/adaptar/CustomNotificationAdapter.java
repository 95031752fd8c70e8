/*
 * Backs a RecyclerView with a notification list that the caller owns. Each bind fills four views
 * and attaches a fresh click handler. The list is held by reference, so the caller changes it in
 * place and must notify the adapter before rows refresh.
 */
package com.talvelor.adaptar;

import android.app.PendingIntent;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.R;
import com.talvelor.entity.Notification;
import com.talvelor.services.NotificationListener;

import java.util.ArrayList;

/**
 * Shows each notification as a row: icon, app name, title and text. A tap sends the
 * notification's content intent and tells the listener.
 */
public class CustomNotificationAdapter extends RecyclerView.Adapter<CustomNotificationAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Notification> notifications;
    private final NotificationListener notificationListener;

    public CustomNotificationAdapter(Context context, ArrayList<Notification> notifications,
                                     NotificationListener notificationListener) {
        this.context = context;
        // getItemCount and binding read the caller's list live, so a removal without a notify call
        // can leave a position past the end.
        this.notifications = notifications;
        this.notificationListener = notificationListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click handler captures this entry at bind time, so a recycled row acts on the
        // notification it last showed, not on whatever now sits at that position.
        Notification notification = notifications.get(position);
        holder.icon.setImageBitmap(notification.icon);
        holder.appName.setText(notification.app_name);
        holder.title.setText(notification.tv_title);
        holder.text.setText(notification.tv_text);
        holder.itemView.setOnClickListener(v -> {
            // An entry without a content intent still reaches the listener. A cancelled intent is
            // only logged, and the listener is called anyway.
            if (notification.pendingIntent != null) {
                try {
                    notification.pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the send attempt, whatever its outcome, so the listener hears about every
            // tap.
            notificationListener.onItemClicked(notification);
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the row's four views once per inflated row, so later binds do not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView appName, title, text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.noti_icon);
            appName = itemView.findViewById(R.id.noti_app_name);
            title = itemView.findViewById(R.id.noti_title);
            text = itemView.findViewById(R.id.noti_text);
        }
    }
}
