/*
 * Renders settings as titled rows with an on/off switch reflecting each option's status, and
 * reports user changes to a listener. Holders kept in the view tag are rebound when rows are
 * recycled. A row tap, or a switch toggle away from the bound state, notifies the listener with
 * the option and its state as bound, which is the value before the change.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.models.Settings.SettingsOption;

import java.util.ArrayList;

public class SettingsOptionsAdapter extends ArrayAdapter<SettingsOption> {
    private final SettingsOptionClickListener settingOpt;

    /**
     * Also the list given to the superclass. setSettingOptions refills it in place rather than
     * swapping the reference.
     */
    private ArrayList<SettingsOption> settingOptions;

    public SettingsOptionsAdapter(@NonNull Context context,
                                  @NonNull ArrayList<SettingsOption> settingOptions,
                                  @NonNull SettingsOptionClickListener settingOpt) {
        super(context, 0, settingOptions);

        this.settingOptions = settingOptions;
        this.settingOpt = settingOpt;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_setting_option, parent, false);

            SettingsOptionsAdapter.SettingsOptionsViewHolder holder =
                    new SettingsOptionsAdapter.SettingsOptionsViewHolder(convertView);
            holder.bindItems(settingOptions.get(position));
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();

            if(tag != null) {
                ((SettingsOptionsAdapter.SettingsOptionsViewHolder)tag)
                        .bindItems(settingOptions.get(position));
            }
        }

        return convertView;
    }

    /**
     * Copies the new options into the held list without calling notifyDataSetChanged.
     */
    public void setSettingOptions(ArrayList<SettingsOption> settingOptions) {
        if(this.settingOptions == null) {
            this.settingOptions = settingOptions;
        } else {
            this.settingOptions.clear();
            this.settingOptions.addAll(settingOptions);
        }
    }

    public interface SettingsOptionClickListener {
        void onClickNotification(final SettingsOption option, final boolean subscribed);
    }

    private class SettingsOptionsViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {
        final View itemView;

        final TextView titleView;
        final Switch switchView;

        SettingsOption option;

        boolean checked;

        private SettingsOptionsViewHolder(@NonNull View itemView) {
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.tvSettingsOptionTitle);
            switchView = itemView.findViewById(R.id.switchRenewSubscription);

            itemView.setOnClickListener(this);
        }

        private void bindItems(@NonNull SettingsOption settingsOption) {
            titleView.setText(settingsOption.getTitle());

            // A status of 1 means on; any other value, including 0, means off.
            checked = settingsOption.getStatus() == 1;

            // checked is updated before setChecked. On a recycled row the listener is still this
            // holder, so the change event raised here sees isChecked equal to checked and is
            // ignored. On a fresh row no listener is set yet. Either way, binding never notifies
            // the listener.
            switchView.setChecked(checked);

            switchView.setOnCheckedChangeListener(this);

            this.option = settingsOption;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For example, an option bound with status 1 (checked true) and switched off gives
            // isChecked false, so the listener gets the option and true. Switching it back on
            // matches checked and sends nothing.
            if (isChecked != checked)
                settingOpt.onClickNotification(option, checked);
        }

        @Override
        public void onClick(View v) {
            // A row tap does not toggle the switch; it only reports the bound state.
            settingOpt.onClickNotification(option, checked);
        }
    }
}
