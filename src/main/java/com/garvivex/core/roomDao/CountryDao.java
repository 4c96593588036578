/*
 * Room data-access contract for the country table: bulk insert-or-replace, update and delete, two
 * identical full-table deletes, and filtered reads. The flag columns are compared as text against
 * '1', so a stored integer 1 may not match.
 */
package com.garvivex.core.roomDao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garvivex.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface CountryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ArrayList<CountryModel> arrayList);
    @Query("DELETE FROM countryTable")
    void deleteAll();
    @Query("DELETE FROM countryTable")
    void clearCountrisTable();
    @Update
    void update(ArrayList<CountryModel> list);


    @Delete
    void delete(CountryModel model);

    @Query("SELECT * FROM countryTable")
    List<CountryModel> getAllCountries();
    @Query("SELECT * FROM countryTable WHERE show_country = '1'")
    List<CountryModel> getCoverageCountries();

    @Query("SELECT * FROM countryTable WHERE country_allowed = '1'")
    List<CountryModel> getAllowedCountries();
    /**
     * Casts the shipping price text to a number, so '0' or non-numeric text yields no row; for
     * example '4.50' becomes 4.5 and is kept.
     */
    @Query("SELECT * FROM countryTable WHERE CAST(shipping_price as DECIMAL(5,2)) > 0")
    List<CountryModel> getCountriesShippingList();
    @Query("SELECT * FROM countryTable WHERE CAST(voice_call_allowed as Integer) > 0")
    List<CountryModel> getVoiceCallCountries();

    /**
     * Keeps shown countries whose name is not a substring of the given text; for example, with
     * names "France,Spain" both France and Spain are excluded.
     */
    @Query("SELECT * FROM countryTable WHERE show_country = '1' AND (:names) NOT LIKE  '%'|| name ||'%'")
    List<CountryModel> getCountriesWithNoLocalDataPlan(String names);

}
