/*
 * Declares the three chip kinds SIM, CHIP and ESIM, with no other state.
 */
package com.garvivex.core.xChip;

public enum XChipType {
    SIM, CHIP, ESIM
}
