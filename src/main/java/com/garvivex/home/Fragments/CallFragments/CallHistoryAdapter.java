/*
 * Shows call history entries in a RecyclerView, one row per HistoryList item with the called
 * number, status, date and time. onCreateViewHolder inflates a row, and onBindViewHolder hands the
 * item at that position to the holder's bindItems, which formats each field and hides the views
 * whose data is missing. When the contacts permission is held, a number is replaced by the
 * matching contact's name from a phone lookup. Tapping a row reports the called number to the
 * ContactClickListener given to the constructor, and setHistoryList replaces the rows.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.CallHistory.HistoryList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.tajchert.nammu.Nammu;

class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder>{
    private ArrayList<HistoryList> callHistoryList;
    private Context context;
    private final ContactClickListener contactClickListener;
    /**
     * Parses the server's call time. Its zone is forced to UTC in onCreateViewHolder, while the
     * two display formats keep the device's default zone, so the times shown are converted to
     * local time.
     */
    SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("HH:mm:ss a", Locale.getDefault());

    public CallHistoryAdapter(@NonNull Context context, @NonNull ArrayList<HistoryList> callHistoryList, @NonNull ContactClickListener contactClickListener) {
        this.context = context;
        this.callHistoryList = callHistoryList;
        this.contactClickListener = contactClickListener;
    }

    /**
     * Looks up the contact whose number matches phoneNumber through the contacts provider's phone
     * lookup and returns the display name from the first row. It returns null when nothing
     * matches, the cursor is null or the query throws. The finally block closes the cursor on
     * every path, including the early return.
     */
    private String getContactName(Context context, String phoneNumber)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } catch (Exception e){

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return callHistoryList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CallHistoryViewHolder callHistoryViewHolder, int i) {
        HistoryList historyList = callHistoryList.get(i);

        callHistoryViewHolder.bindItems(historyList);
    }

    @Override
    @NonNull
    public CallHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_call_history, viewGroup, false);
        // Set here so the zone is in place before any bindItems call, since a row is created
        // before it is bound; setting it again for each row changes nothing further.
        serverDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new CallHistoryViewHolder(v);
    }

    /**
     * With no list yet, the given list is adopted by reference. Otherwise its items are copied
     * into the existing list, which is the same object the constructor received, so that list
     * changes too. The equals check skips the copy when the contents match, which also keeps
     * clear() from emptying a list that is passed back in as itself.
     */
    public void setHistoryList(ArrayList <HistoryList> callHistoryList) {
        if (this.callHistoryList == null) {
            this.callHistoryList = callHistoryList;
        } else if (!this.callHistoryList.equals(callHistoryList)){
            this.callHistoryList.clear();
            this.callHistoryList.addAll(callHistoryList);
        }
        notifyDataSetChanged();
    }

    public class CallHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvNumber, tvStatus, tvDate, tvTime;
        HistoryList callItem;
        final View rootView;

        public CallHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
            itemView.setOnClickListener(this);
            rootView = itemView;
        }

        /**
         * Each field is shown only when its value is non-null and hidden otherwise, so a recycled
         * row does not show data from its previous item.
         */
        public void bindItems(HistoryList item) {
            // Setting the Values
            callItem = item;
            // The permission is checked before each lookup; without it the raw number is shown.
            if (item.getCallTo() != null) {
                String contactName = null;
                if (Nammu.checkPermission(Manifest.permission.READ_CONTACTS)) {
                    contactName = getContactName(rootView.getContext(), item.getCallTo());
                }
                if (contactName != null) {
                    tvNumber.setText(contactName);
                } else {
                    tvNumber.setText(item.getCallTo());
                }
                tvNumber.setVisibility(View.VISIBLE);
            } else {
                tvNumber.setVisibility(View.GONE);
            }
            // Only a status of exactly "completed" shows the duration in seconds as minutes and
            // seconds: 125 gives 2 minutes and 5 seconds, shown as 02:05, and 45 gives 00:45. Any
            // other status is shown as its own text in the accent colour.
            if (item.getCallStatus() != null) {
                if (item.getCallStatus().equals("completed")) {
                    int duration = Integer.parseInt(item.getCallDuration());
                    int seconds = duration % 60;
                    duration = duration / 60;
                    int minutes = duration;
                    if (minutes != 0) {
                        tvStatus.setText(String.format("%02d:%02d", minutes, seconds));
                    } else {
                        tvStatus.setText(String.format("00:%02d", seconds));
                    }
                    tvStatus.setTextColor(rootView.getResources().getColor(R.color.scheme4));
                } else {
                    tvStatus.setText(item.getCallStatus());
                    tvStatus.setTextColor(rootView.getResources().getColor(R.color.colorAccent));
                }
                tvStatus.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setVisibility(View.GONE);
            }

            // On a successful parse both views are shown and the method returns early; a null or
            // unparsable time falls through and hides both.
            if (item.getOriginalCallTime() != null) {
                try {
                    Date serverDate = serverDateTimeFormat.parse(item.getOriginalCallTime());
                    String displayDate = displayDateFormat.format(serverDate);
                    String displayTime = displayTimeFormat.format(serverDate);
                    tvDate.setText(displayDate);
                    tvTime.setText(displayTime);
                    tvDate.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    return;
                } catch (ParseException ignored) {
                }
            }
            tvDate.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (contactClickListener != null) {
                contactClickListener.onContactClick(callItem.getCallTo(), view);
            }
        }
    }
}
