/*
 * Lists the device's SIMs in a RecyclerView. Each row has a display name, a detail line shown only
 * for the active SIM, and a radio button marking the active one. Tapping a row hands that row's
 * SimInfo to the listener, while the radio button only displays state.
 */
package com.garvivex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.xChip.SimInfo;

import java.util.ArrayList;

public class SimOptionsAdapter extends RecyclerView.Adapter<SimOptionsAdapter.SimOptionsViewHolder> {
    private final SimOptionClickListener simOpt;

    /**
     * Read by getItemCount and onBindViewHolder; setSims refills it in place when the held list is
     * not null.
     */
    private ArrayList<SimInfo> sims;

    public SimOptionsAdapter(@NonNull ArrayList<SimInfo> sims,
                             @NonNull SimOptionsAdapter.SimOptionClickListener simOpt) {
        this.sims = sims;
        this.simOpt = simOpt;
    }

    @Override
    public int getItemCount() {
        return sims.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SimOptionsViewHolder holder, int position) {
        holder.bindItems(sims.get(position));
    }

    @NonNull
    @Override
    public SimOptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sim_option, parent, false);

        return new SimOptionsViewHolder(listItem);
    }

    /**
     * ArrayList.equals compares element by element, so an equal list, including the held one
     * itself, leaves the data untouched; otherwise the held list is refilled. No notify call is
     * made here.
     */
    public void setSims(ArrayList<SimInfo> sims) {
        if(this.sims == null) {
            this.sims = sims;
        } else if(!this.sims.equals(sims)) {
            this.sims.clear();
            this.sims.addAll(sims);
        }
    }

    public interface SimOptionClickListener {
        void onClickNotification(@NonNull final SimInfo sim);
    }

    public class SimOptionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimInfo sim;

        final TextView titleView;
        final TextView detailView;
        final RadioButton radioButton;

        private SimOptionsViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvOptionTitle);
            detailView = itemView.findViewById(R.id.tvOptionDetail);
            radioButton = itemView.findViewById(R.id.rbSimOption);

            itemView.setOnClickListener(this);
        }

        private void bindItems(SimInfo sim) {
            this.sim = sim;

            // The title falls back from name to carrier name, then to ICCID, then to the literal
            // "Unknown".
            titleView.setText(sim.getName() != null ? sim.getName() :
                    sim.getCarrierName() != null ? sim.getCarrierName() : sim.getIccid() != null ?
                            sim.getIccid() : "Unknown");

            // The detail uses carrier name, then ICCID, then the subscription id unless it is 0,
            // then "Unknown". For example, with no carrier or ICCID and subscription id 3, it
            // shows "3".
            detailView.setText(sim.getCarrierName() != null ? sim.getCarrierName() :
                    sim.getIccid() != null ? sim.getIccid() : sim.getSubscriptionId() != 0 ?
                            String.valueOf(sim.getSubscriptionId()) : "Unknown");

            detailView.setVisibility(sim.isActve() ? View.VISIBLE : View.GONE);

            radioButton.setChecked(sim.isActve());
            // Made non-clickable so the button does not take taps itself and selection is left to
            // the row's listener.
            radioButton.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            simOpt.onClickNotification(this.sim);
        }
    }
}
