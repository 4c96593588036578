/*
 * Binds each cursor row to one country's coverage row. newView inflates the row layout, and
 * bindView reads named columns, loads the flag image and shows or hides the 4G, 3G, WhatsApp,
 * surge and extra views. Row taps go to the listener stored by setCountryOnClickListener, which
 * must be set before any tap or the call throws a NullPointerException.
 */
package com.garvivex.home.Fragments.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvivex.core.XImage;
import com.garvivex.R;

public class CoverageCursorAdapter extends CursorAdapter{
    private CountryOnClickListener clickListener;
    public CoverageCursorAdapter(Context context,Cursor cursor){
        // Flags 0 turns on neither auto-requery nor content-observer registration, so new data
        // must come from swapping or changing the cursor.
        super(context,cursor,0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView countryName = view.findViewById(R.id.tvCountryName);
        TextView FourG = view.findViewById(R.id.tvFourG);
        TextView ThreeG = view.findViewById(R.id.tvThreeG);
        ImageView countryFlag = view.findViewById(R.id.ivCountryFlag);
        ImageView whatsApp = view.findViewById(R.id.ivWhatsApp);
        LinearLayout llSurge = view.findViewById(R.id.llSurge);
        TextView tvSurge = view.findViewById(R.id.tvSurge);
        TextView tvExtra = view.findViewById(R.id.tvExtra);

        // getColumnIndex returns -1 for a missing column, so the cursor must carry every one of
        // these names. name must be non-null because it is used in the flag URL.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        final String idc = cursor.getString(cursor.getColumnIndex("id"));
        int FourGC = cursor.getInt(cursor.getColumnIndex("fourG"));
        int ThreeGC = cursor.getInt(cursor.getColumnIndex("threeG"));
        int WhatsAppC = cursor.getInt(cursor.getColumnIndex("whatsApp"));
        String SurgeC = cursor.getString(cursor.getColumnIndex("surge"));
        String ExtraC = cursor.getString(cursor.getColumnIndex("extra"));

        // Only the first space is removed, and the rest are percent-encoded: " Costa Rica" becomes
        // "Costa%20Rica".
        XImage.with(view.getContext())
                .load("https://app.example/appfiles/img/country/" + name.replaceFirst(" ", "").replaceAll(" ", "%20") + "_m.png")
                .resize(92, 62).centerInside().into(countryFlag);
        countryName.setText(name.trim());
        // These integer columns act as flags: 0 hides the view, and any other value shows it.
        FourG.setVisibility(FourGC == 0 ? View.GONE : View.VISIBLE);
        ThreeG.setVisibility(ThreeGC == 0 ? View.GONE : View.VISIBLE);
        whatsApp.setVisibility(WhatsAppC == 0 ? View.GONE : View.VISIBLE);

        if(SurgeC == null || SurgeC.isEmpty()){
            llSurge.setVisibility(View.GONE);
        }else{
            llSurge.setVisibility(View.VISIBLE);
            tvSurge.setText(SurgeC);
        }

        if(ExtraC == null || ExtraC.isEmpty()){
            tvExtra.setVisibility(View.GONE);
        }else{
            tvExtra.setVisibility(View.VISIBLE);
            tvExtra.setText(ExtraC);
        }

        // setTransitionName exists only from API 21, so older devices skip it. The row id gives
        // each flag its own transition name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            countryFlag.setTransitionName(idc);
        }

        final String nameC = name;
        // clickListener is read when the tap happens, not at bind time. The callback gets the flag
        // view and the untrimmed name.
        view.setOnClickListener(v -> clickListener.onclick(countryFlag, idc, nameC));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself.
        return LayoutInflater.from(context).inflate(R.layout.list_item_country,parent,false);
    }

    public interface CountryOnClickListener{
        void onclick(View view, String idc, String nameC);
    }

    public void setCountryOnClickListener(CountryOnClickListener clickListener){
        this.clickListener = clickListener;
    }
}
