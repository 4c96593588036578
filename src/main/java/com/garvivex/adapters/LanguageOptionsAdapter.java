/*
 * Lists language options in a ListView-style adapter. Each row shows a locale's name written in
 * that language and a switch that reflects whether the option is selected. Rows are inflated once
 * and reused through a holder kept in the view's tag. Taps go to LanguageOptionClickListener with
 * the state captured at bind time, and the listener decides what changes.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.models.LanguageOptionsObject;

import java.util.ArrayList;

public class LanguageOptionsAdapter extends ArrayAdapter<LanguageOptionsObject> {
    /**
     * The same list instance given to super, so clearing and refilling it here changes what
     * ArrayAdapter counts and returns.
     */
    private final ArrayList<LanguageOptionsObject> languageOptions;
    private final LanguageOptionClickListener langOpt;

    public LanguageOptionsAdapter(@NonNull Context context, @NonNull ArrayList<LanguageOptionsObject> languageOptions, @NonNull LanguageOptionClickListener langOpt) {
        super(context, 0, languageOptions);
        this.languageOptions = languageOptions;
        this.langOpt = langOpt;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        View finalView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (convertView == null) {
            View view = inflater.inflate(R.layout.list_item_lang_option, parent, false);
            LanguageOptionsViewHolder holder = new LanguageOptionsViewHolder(view);
            holder.bindItems(languageOptions.get(position));
            view.setTag(holder);
            finalView = view;
        } else {
            // A reused view without a holder tag is returned unchanged and keeps its earlier
            // content.
            if (convertView.getTag() != null)
                ((LanguageOptionsViewHolder) convertView.getTag()).bindItems(languageOptions.get(position));
            finalView = convertView;
        }

        return finalView;
    }

    public void setLanguageOptions(ArrayList<LanguageOptionsObject> languageOptions) {
        // This does not call notifyDataSetChanged, so the caller has to refresh the list
        // afterwards.
        this.languageOptions.clear();
        this.languageOptions.addAll(languageOptions);
    }

    public interface LanguageOptionClickListener {
        void onClickNotification(boolean isSelected, LanguageOptionsObject lObject, View caller);
    }

    private class LanguageOptionsViewHolder implements View.OnClickListener {
        final TextView title;
        final View rootView;
        final Switch langSwitch;
        LanguageOptionsObject option;
        boolean selected;

        private LanguageOptionsViewHolder(View itemView) {
            title = itemView.findViewById(R.id.tvLanguageOptionTitle);
            langSwitch = itemView.findViewById(R.id.switchLang);
            itemView.setOnClickListener(this);
            rootView = itemView;
        }

        private void bindItems(LanguageOptionsObject lObj) {
            option = lObj;
            // The name is written in its own locale, for example "français" for French, and the
            // next line capitalizes the first letter with that locale's rules to give "Français";
            // an empty name would make substring throw.
            String lang = lObj.getLocale().getDisplayName(lObj.getLocale());
            lang = lang.substring(0, 1).toUpperCase(lObj.getLocale()).concat(lang.substring(1));
            title.setText(lang);
            selected = lObj.isSelected();
            langSwitch.setChecked(selected);
            // The selected row is not clickable, so tapping the current language sends nothing.
            rootView.setClickable(!lObj.isSelected());
        }

        @Override
        public void onClick(View v) {
            // Sends the selected value captured in bindItems, not the switch's current state.
            langOpt.onClickNotification(selected, option, v);
        }
    }
}
