/*
 * Read-only image URL and status string; status is text, so any show-or-hide check compares
 * strings, not booleans.
 */
package com.garvivex.models.Products;

import java.io.Serializable;

/**
 * An announcement image above a plan list, shown by its status. Serializable, as ProductObject is.
 */
public class AnnouncementObject implements Serializable {
    private String imageUrl;
    private String status;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }
}
