/*
 * Read-only view of the connection: private fields with getters only, all text except the nested
 * ConnectionSurge. lastUpdated is kept as text, not parsed into a time, and any field never set
 * reads as null.
 */
package com.garvivex.models.ConnectionStatus;

/**
 * The network the SIM is on: country, operator, SIM name, when it was last updated, and the
 * surge details.
 */
public class Connection {
    private String country;
    private String lastUpdated;
    private String operator;
    private String simName;
    private ConnectionSurge surge;

    public String getCountry() {
        return country;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getOperator() {
        return operator;
    }

    public String getSimName() {
        return simName;
    }

    public ConnectionSurge getSurge() {
        return surge;
    }
}
