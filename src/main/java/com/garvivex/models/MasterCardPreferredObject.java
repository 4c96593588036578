/*
 * Read-only banner data; Serializable, so the whole object can travel in an Intent or Bundle
 * between screens.
 */
package com.garvivex.models;

import java.io.Serializable;

/**
 * Mastercard preferred-payment banner from the dashboard: shown when enable is true, with an
 * icon URL and a description.
 */
public class MasterCardPreferredObject implements Serializable {
    private String desc;
    /**
     * A primitive boolean, so a reply without this key reads as false and the banner stays hidden.
     */
    private boolean enable;
    private String icon;

    public String getDesc() {
        return desc;
    }

    public boolean getEnable() {
        return enable;
    }

    public String getIcon() {
        return icon;
    }
}
