/*
 * Pairs an int status with a list of InFlightOption entries. The list is kept by reference and
 * stays null, not empty, until setAirlines is called.
 */
package com.garvivex.models.Inflight;

import java.util.ArrayList;

public class InFlightOptionsObject {
    private int status;
    private ArrayList<InFlightOption> airlines;

    public ArrayList<InFlightOption> getAirlines() {
        return airlines;
    }

    public int getStatus() {
        return status;
    }

    public void setAirlines(
            ArrayList<InFlightOption> airlines) {
        this.airlines = airlines;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
