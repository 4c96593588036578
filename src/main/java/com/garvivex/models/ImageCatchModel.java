/*
 * Caches one image as raw bytes under an int key; the setters let Room write each private field
 * when it reads a row back.
 */
package com.garvivex.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room stores this in imageCatchTable, one row per id, with the image bytes as a blob.
 */
@Entity(tableName = "imageCatchTable")
public class ImageCatchModel {

    @PrimaryKey
    private int id;
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }
}
