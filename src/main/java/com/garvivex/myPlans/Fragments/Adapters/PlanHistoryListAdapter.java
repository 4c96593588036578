/*
 * Displays plan history entries in a RecyclerView, one inflated row per History showing its title,
 * description, start date and end date. Each view holder remembers the History it last bound. A
 * tap on the row reports that History to the listener given at construction. An info button is
 * shown and wired only when the entry has non-empty info text.
 */
package com.garvivex.myPlans.Fragments.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.models.PlanList.History;

import java.util.ArrayList;

public class PlanHistoryListAdapter extends RecyclerView.Adapter<PlanHistoryListAdapter.HistoryViewHolder> {
  /**
   * Backs the rows. The constructor stores the caller's list reference itself, so this list is
   * shared with the caller.
   */
  private ArrayList<History> plans;

  private final PlanHistoryListAdapter.HistoryClickListener planClickListener;

  public PlanHistoryListAdapter(
      @NonNull ArrayList<History> plans,
      @NonNull PlanHistoryListAdapter.HistoryClickListener planClickListener
  ) {
    this.plans = plans;
    this.planClickListener = planClickListener;
  }

  @Override
  public int getItemCount() {
    return plans.size();
  }

  @Override
  public void onBindViewHolder(
      @NonNull PlanHistoryListAdapter.HistoryViewHolder holder, int position
  ) {
    History currentPlan = plans.get(position);
    holder.bindItems(currentPlan);
  }

  @NonNull
  @Override
  public PlanHistoryListAdapter.HistoryViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent,
      int viewType
  ) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_plan_history, parent, false);
    return new PlanHistoryListAdapter.HistoryViewHolder(view);
  }

  public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView tvPlanTitle;
    private final TextView tvPlanDetail;
    private final TextView tvStartDate;
    private final TextView tvEndDate;
    private final Button btInfo;

    /**
     * Holds the entry from the latest bindItems call and is read by onClick. It is overwritten on
     * every rebind as RecyclerView recycles this holder.
     */
    History boundHistory;

    private HistoryViewHolder(View itemView) {
      super(itemView);

      tvPlanTitle = itemView.findViewById(R.id.tvPlanTitle);
      tvPlanDetail = itemView.findViewById(R.id.tvPlanDetail);
      tvStartDate = itemView.findViewById(R.id.tvPlanStartDate);
      tvEndDate = itemView.findViewById(R.id.tvPlanEndDate);
      btInfo = itemView.findViewById(R.id.btInfo);

      itemView.setOnClickListener(this);
    }

    private void bindItems(History history) {
      tvPlanTitle.setText(history.getTitle());
      tvPlanDetail.setText(history.getDescription());
      tvStartDate.setText(history.getStart_date());
      tvEndDate.setText(history.getEnd_date());

      // A null or empty info hides the button. Any earlier click listener stays attached, but it
      // cannot fire while the button is GONE.
      if (history.getInfo() != null && !history.getInfo().isEmpty()) {
        btInfo.setVisibility(View.VISIBLE);

        btInfo.setOnClickListener(v -> {
          planClickListener.onInfoClickNotification(v, history);
        });
      } else {
        btInfo.setVisibility(View.GONE);
      }

      this.boundHistory = history;
    }

    @Override
    public void onClick(View v) {
      planClickListener.onClickNotification(v, boundHistory);
    }
  }

  /**
   * With no list held yet, the given list is adopted. Otherwise its contents are copied into the
   * held list, unless the two lists are already equal. Nothing is notified here, so callers must
   * call notifyDataSetChanged afterwards.
   */
  public void setPlans(ArrayList<History> plans) {
    if (this.plans == null) {
      this.plans = plans;
    } else if (!this.plans.equals(plans)) {
      this.plans.clear();
      this.plans.addAll(plans);
    }
  }

  public interface HistoryClickListener {
    void onClickNotification(@NonNull View view, @NonNull History history);

    void onInfoClickNotification(@NonNull View view, @NonNull History history);
  }

}
