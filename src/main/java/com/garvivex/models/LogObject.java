package com.garvivex.models;

/**
 * Answer to the app-open log call. Nothing reads it.
 */
public class LogObject {
}
