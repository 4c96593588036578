/*
 * Read-only partner record; its strings are set only by reflection and stay null otherwise.
 */
package com.garvivex.models.Partners;

import java.io.Serializable;

/**
 * A network partner in a country. network holds the network names of the partner. Serializable,
 * as CountryModel keeps a list of these.
 */
public class Partner implements Serializable {
    private String info;
    private String name;
    /**
     * A single string even when it names several networks, so any splitting is up to the code that
     * reads it.
     */
    private String network;

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }
}
