/*
 * Room data-access contract for the API response cache table: an insert that overwrites any row
 * with the same key, a lookup by id, and a delete by id.
 */
package com.garvivex.core.roomDao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garvivex.models.ApiResponseCacheModel;

import java.util.List;

@Dao
public interface ApiResponseCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ApiResponseCacheModel model);

    @Query("SELECT * FROM apiResponseCacheTable WHERE id = :id")
    List<ApiResponseCacheModel> getCatch(String id);

    @Query("DELETE FROM apiResponseCacheTable WHERE id = :id")
    int deleteCatch(int id);
}
