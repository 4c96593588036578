/*
 * Groups a locked and an unlocked balance into one object; either reference stays null until its
 * setter is called, since nothing here creates them.
 */
package com.garvivex.models.Dashboard;

public class Balance {

    private Lockedbalance lockedbalance;
    private Unlockedbalance unlockedbalance;

    public Lockedbalance getLockedbalance() {
        return lockedbalance;
    }

    public Unlockedbalance getUnlockedbalance() {
        return unlockedbalance;
    }

    public void setLockedbalance(Lockedbalance lockedbalance) {
        this.lockedbalance = lockedbalance;
    }

    public void setUnlockedbalance(Unlockedbalance unlockedbalance) {
        this.unlockedbalance = unlockedbalance;
    }

}
