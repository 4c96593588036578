package com.garvivex.models.Dashboard;

/**
 * Locked part of the balance. Nothing reads it.
 */
public class Lockedbalance {
}
