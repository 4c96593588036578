/*
 * Holds an id and a data string in public fields, with an empty constructor.
 */
package com.garvivex.models;

public class CacheModel {
    public String id;
    public String data;

    public CacheModel(){}

}
