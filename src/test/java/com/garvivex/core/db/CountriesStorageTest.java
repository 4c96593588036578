package com.garvivex.core.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garvivex.core.AppLocalDatabase;
import com.garvivex.core.roomDao.CountryDao;
import com.garvivex.models.CountryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The coverage job's local storage: the country list as the server sends it is stored in the
 * app's Room database, read back as coverage countries and searched by name or keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class CountriesStorageTest {

    private static final String COUNTRY_LIST = "["
            + "{\"id\":\"49\",\"name\":\"Germany\",\"keyword\":\"Deutschland\",\"show_country\":\"1\","
            + "\"partners\":[{\"name\":\"Telekom\",\"network\":\"4G\",\"info\":\"\"}]},"
            + "{\"id\":\"234\",\"name\":\"Nigeria\",\"show_country\":\"1\"},"
            + "{\"id\":\"227\",\"name\":\"Niger\",\"show_country\":\"0\"},"
            + "{\"id\":\"33\",\"name\":\"France\",\"show_country\":\"1\"}]";

    @Test
    public void storedCoverageCountriesAreFoundByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<CountryModel> countries = new Gson().fromJson(COUNTRY_LIST, new TypeToken<ArrayList<CountryModel>>() {
        }.getType());
        CountryDao dao = AppLocalDatabase.getInstance(context).getCountryDao();

        // Room refuses the main thread; the app stores and reads on a worker thread too.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        List<CountryModel> coverage = worker.submit(() -> {
            dao.insert(countries);
            return dao.getCoverageCountries();
        }).get(30, TimeUnit.SECONDS);
        worker.shutdown();

        assertEquals(3, coverage.size());
        assertEquals("[Germany, Nigeria]", namesMatching(coverage, "GER").toString());
        assertEquals("[Germany]", namesMatching(coverage, "deutsch").toString());
        CountryModel germany = coverage.get(namesOf(coverage).indexOf("Germany"));
        assertEquals("Telekom", germany.getPartners().get(0).getName());
        assertEquals("4G", germany.getPartners().get(0).getNetwork());
    }

    /** The coverage search: a case-insensitive part of the name or of the keyword. */
    private static List<String> namesMatching(List<CountryModel> countries, String query) {
        List<String> names = new ArrayList<>();
        for (CountryModel model : countries) {
            if ((model.getName() != null && model.getName().toLowerCase().contains(query.toLowerCase()))
                    || (model.getKeyword() != null && model.getKeyword().toLowerCase().contains(query.toLowerCase()))) {
                names.add(model.getName());
            }
        }
        names.sort(null);
        return names;
    }

    private static List<String> namesOf(List<CountryModel> countries) {
        List<String> names = new ArrayList<>();
        for (CountryModel model : countries) {
            names.add(model.getName());
        }
        return names;
    }
}
