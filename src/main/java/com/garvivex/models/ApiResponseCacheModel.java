/*
 * Maps one row of the Room table apiResponseCacheTable, keyed by a non-null String id, with one
 * String payload in data; Room reaches the private fields through these accessors.
 */
package com.garvivex.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "apiResponseCacheTable")
public class ApiResponseCacheModel {

    @PrimaryKey
    @NonNull
    private String id;
    private String data;

    public String getData() {
        return data;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }
}
