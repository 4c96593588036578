/*
 * Tests the coverage tab's country search, a country's details page, and the plan recommender from
 * its questions to a ranked plan list and one plan's details. countryDetails signs in, goes from
 * the splash to home, waits for all six countries, filters them down to one and taps it. The
 * recommender tests answer the destination, the dates and the usage in that order, pressing Next
 * after each answer. Tests that add to server.state remove the addition in a finally block. The
 * h1000dp qualifier gives a tall screen, so more list rows are laid out at once.
 */
package com.garvivex.plans;

import static com.garvivex.plans.PlansTest.layOut;
import static com.garvivex.plans.PlansTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.CountryDetailsActivity;
import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.planRecommender.PlanRecommenderActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Coverage and a country's details, and the plan recommender from its questions to a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DestinationsTest extends LiveServer {

    /** Home's coverage tab, searched for query; the one country found opens its details. */
    private static Activity countryDetails(String query, String country) {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView countries = home.findViewById(R.id.rvCountries);
        // Waiting for all six served countries makes sure the list has loaded before the search
        // narrows it.
        assertTrue(idleUntil(() -> countries.getAdapter() != null && countries.getAdapter().getItemCount() == 6));

        ((SearchView) home.findViewById(R.id.svSearchCountry)).setQuery(query, false);
        // The query must leave exactly one country; for example "jap" leaves only Japan, and a
        // query that matches none or several fails here.
        assertTrue(idleUntil(() -> countries.getAdapter().getItemCount() == 1));
        // tap reports whether it found and clicked a row with that text, so it is retried through
        // idleUntil until the filtered row is laid out.
        assertTrue(idleUntil(() -> tap(countries, country)));
        Activity details = next(home);
        assertEquals(CountryDetailsActivity.class, details.getClass());
        return details;
    }

    @Test
    public void searchACountryAndOpenItsDetailsWithHighlights() {
        Activity details = countryDetails("jap", "Japan");
        assertTrue(idleUntil(() -> shownTexts(details).containsAll(Arrays.asList(
                "Japan", "Partner Two", "Highlights in Japan", "Hillside Shrine", "#1 of 2 things to do in Japan"))));
    }

    @Test
    public void findPlansForACountryWithoutItsOwnOpensItsRegionsPlans() {
        // With enable_pr set to 0 in the served dashboard, the related-plan button is expected to
        // open two screens in turn, a tab screen and then the region's plans.
        server.state.get("dashboard").getAsJsonObject().addProperty("enable_pr", 0);
        Activity details = countryDetails("thai", "Thailand");
        details.findViewById(R.id.btnNavigateToRelatedPlan).performClick();
        Activity tabs = next(details);
        Activity asia = next(tabs);
        // Thailand is reached through the Asia region, whose page lists Asia 5 GB with a note
        // about Thailand's coverage.
        assertTrue(idleUntil(() -> shownTexts(asia).containsAll(Arrays.asList("Asia", "Asia 5 GB", "3G only in Thailand"))));
    }

    @Test
    public void recommenderAnswersGiveTheServersRankedPlansAndAPlanOpensItsDetails() {
        Activity questions = open(new Intent(RuntimeEnvironment.getApplication(), PlanRecommenderActivity.class));
        View next = questions.findViewById(R.id.btnNext);
        assertTrue(idleUntil(() -> shownTexts(questions).contains("Where are you going?")));
        ((SearchView) questions.findViewById(R.id.svSearchCountry)).setQuery("Japan", false);
        // The search narrows the destination options; tap is retried until the Japan row appears.
        assertTrue(idleUntil(() -> tap(questions.findViewById(R.id.rv_PrQuestionTypeTwo), "Japan")));
        next.performClick();

        // Departure falls ten days from today and return six days after that; the same start date
        // is checked later as the arrivalDate extra.
        LocalDate start = LocalDate.now().plusDays(10);
        pickDate(questions, "Departure", start);
        pickDate(questions, "Return", start.plusDays(6));
        next.performClick();
        // This tap is not retried, so the usage option must already be laid out in the pager right
        // after Next.
        assertTrue(tap(questions.findViewById(R.id.view_pager), "Social media and browsing"));
        next.performClick();

        Activity result = next(questions);
        List<String> plans = new ArrayList<>();
        // Each poll rebuilds the list from scratch and keeps only the three plan names, in the
        // order they are shown, so the equals check below tests the server's ranking.
        assertTrue(idleUntil(() -> {
            plans.clear();
            plans.addAll(shownTexts(result));
            plans.retainAll(Arrays.asList("Japan 3 GB", "Asia 5 GB", "Global 1 GB"));
            return plans.size() == 3;
        }));
        // Order matters here: Japan 3 GB first, then Asia 5 GB, then Global 1 GB.
        assertEquals(Arrays.asList("Japan 3 GB", "Asia 5 GB", "Global 1 GB"), plans);

        tap(result.findViewById(R.id.rvPlans), "Japan 3 GB");
        Activity details = next(result);
        assertTrue(shownTexts(details).contains("Japan 3 GB"));
        // The departure date reaches the details screen in LocalDate's year-month-day text form.
        assertEquals(start.toString(), details.getIntent().getStringExtra("arrivalDate"));
    }

    @Test
    public void aRecreatedRecommenderShowsTheDateQuestionAndTakesItsAnswers() {
        ActivityController<PlanRecommenderActivity> controller = Robolectric.buildActivity(PlanRecommenderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanRecommenderActivity.class)).setup();
        Activity questions = controller.get();
        assertTrue(idleUntil(() -> shownTexts(questions).contains("Where are you going?")));
        ((SearchView) questions.findViewById(R.id.svSearchCountry)).setQuery("Japan", false);
        assertTrue(idleUntil(() -> tap(questions.findViewById(R.id.rv_PrQuestionTypeTwo), "Japan")));
        questions.findViewById(R.id.btnNext).performClick();
        assertTrue(idleUntil(() -> shownTexts(questions).contains("Departure")));

        // recreate destroys the activity and builds it again, as on a configuration change; the
        // date question must still show and take answers afterwards.
        Activity recreated = controller.recreate().get();
        assertTrue(idleUntil(() -> shownTexts(recreated).contains("Departure")));
        LocalDate start = LocalDate.now().plusDays(10);
        pickDate(recreated, "Departure", start);
        pickDate(recreated, "Return", start.plusDays(6));
        // Both dates, picked only after recreation, must leave Next enabled.
        assertTrue(recreated.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void theQuestionsShowWhenTheLastHasNoOptions() {
        JsonArray questions = server.state.get("recommender").getAsJsonArray();
        // Appends a last question whose options array is empty, the case this test covers.
        questions.add(JsonParser.parseString("{\"id\": 4, \"type\": \"notes\", \"ui_type\": \"generic\", \"title\": \"Anything else?\","
                + " \"short_title\": \"Notes\", \"desc\": \"\", \"multiple\": false, \"required\": false, \"search\": false, \"options\": []}"));
        try {
            Activity recommender = open(new Intent(RuntimeEnvironment.getApplication(), PlanRecommenderActivity.class));
            assertTrue(idleUntil(() -> shownTexts(recommender).contains("Where are you going?")));
        } finally {
            // Removing the last element undoes the append for later tests.
            questions.remove(questions.size() - 1);
        }
    }

    private static void pickDate(Activity questions, String option, LocalDate date) {
        ViewGroup rows = questions.findViewById(R.id.rvDateOptions);
        // layOut makes sure the date rows exist as child views before they are searched.
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // texts gathers every text in the row's view tree, so the match works wherever the
            // label sits inside the row.
            texts(rows.getChildAt(i), texts);
            if (texts.contains(option)) {
                rows.getChildAt(i).findViewById(R.id.tvDateSelect).performClick();
            }
        }
        // Clicking a row's date field opens a DatePickerDialog, taken here as the latest dialog
        // shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero while LocalDate's start at one, so June (6) is passed
        // as 5.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is ignored; the call only gives the dialog time to close before the next
        // step.
        idleUntil(() -> !picker.isShowing());
    }
}
