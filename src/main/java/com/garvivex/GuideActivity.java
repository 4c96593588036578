/*
 * Lists setup guide pages read from a JSON string in the session, one row per page, and each row
 * opens SetupGuideActivity at that page's number. getContents parses the stored JSON into a list
 * of SetupGuidePagerModel. onCreate passes a non-empty list to the inner GuidesAdapter, or shows
 * an error toast and finishes. Every row shows the same time text from resources.
 */
package com.garvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.SessionManager;
import com.garvivex.models.SetupGuide.SetupGuidePagerModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GuideActivity extends BaseActivity {


    /**
     * Returns the parsed list, or null when the stored JSON parses to null or is malformed. A
     * JsonSyntaxException is only logged, while any other exception reaches the caller.
     */
    private ArrayList<SetupGuidePagerModel> getContents() {
        try {
            String contentString = SessionManager.getInstance(this).getGuidesContent();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SetupGuidePagerModel objects rather than generic maps.
            Type type = new TypeToken<ArrayList<SetupGuidePagerModel>>() {
            }.getType();

            ArrayList<SetupGuidePagerModel> contentList = gson.fromJson(contentString, type);
            if (contentList != null)
                return contentList;

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        setupNavigationToolbar(getString(R.string.activity_guide_btnBack));

        ArrayList<SetupGuidePagerModel> contentList = getContents();

        final RecyclerView rv_guides = findViewById(R.id.rv_guides);
        rv_guides.setVerticalScrollBarEnabled(true);
        rv_guides.setNestedScrollingEnabled(false);

        // Auto-measure lets the RecyclerView size itself to its rows, since its nested scrolling
        // is turned off above.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_guides.setLayoutManager(mLayoutManager);

        // A null list and an empty list are handled alike: the toast is shown and the screen
        // closes, because there is nothing to choose.
        if (contentList != null && !contentList.isEmpty()) {
            rv_guides.setAdapter(new GuidesAdapter(contentList));
        } else {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Uses the given list directly, so the item count and positions follow it one to one.
     */
    public class GuidesAdapter extends RecyclerView.Adapter<GuidesAdapter.StepViewHolder> {

        private final ArrayList<SetupGuidePagerModel> pagerModel;

        private GuidesAdapter(@NonNull ArrayList<SetupGuidePagerModel> pagerModel) {
            this.pagerModel = pagerModel;
        }

        @Override
        public int getItemCount() {
            return pagerModel.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
            holder.bindItems(pagerModel.get(position));
        }

        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_guide, parent, false);
            return new StepViewHolder(view);
        }

        class StepViewHolder extends RecyclerView.ViewHolder {

            private final View v;
            private final TextView tvTitle;
            private final TextView tvTime;

            private StepViewHolder(View v) {
                super(v);
                this.tvTitle = v.findViewById(R.id.tvTitle);
                this.tvTime = v.findViewById(R.id.tvTime);
                this.v = v;
            }

            /**
             * The click listener is set again on every bind so that a recycled row opens the page
             * of the item it currently shows.
             */
            private void bindItems(SetupGuidePagerModel setupGuidePagerModel) {
                tvTitle.setText(setupGuidePagerModel.getPageTitle());
                tvTime.setText(getString(R.string.activity_guide_switchSim_mins));
                v.setOnClickListener(view -> {
                    Intent i = new Intent(v.getContext(), SetupGuideActivity.class);
                    // The model's page number is sent under the extra key "toPage".
                    i.putExtra("toPage", setupGuidePagerModel.getPageNum());
                    startActivity(i);
                });
            }
        }
    }
}
