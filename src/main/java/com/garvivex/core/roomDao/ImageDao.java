/*
 * Room data-access contract for cached image bytes keyed by an integer id; an insert replaces any
 * existing row with that id.
 */
package com.garvivex.core.roomDao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garvivex.models.ImageCatchModel;

import java.util.List;

@Dao
public interface ImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ImageCatchModel model);

    @Query("SELECT * FROM imageCatchTable WHERE id = :id")
    List<ImageCatchModel> getCatch(int id);
}
