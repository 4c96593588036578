/*
 * Holds a cover's id, source and offset_y, all as Strings. offset_y is not parsed here, so any
 * numeric use of it needs a conversion elsewhere.
 */
package com.garvivex.models.FacebookLogin;

public class Cover {

    private String id;
    private String offset_y;
    private String source;

    public String getId ( ) {
        return this.id;
    }
    public String getOffset_y ( ) {
        return this.offset_y;
    }
    public String getSource ( ) {
        return this.source;
    }

    public void setId ( String id ) {
        this.id = id;
    }
    public void setOffset_y ( String offset_y ) {
        this.offset_y = offset_y;
    }
    public void setSource ( String source ) {
        this.source = source;
    }
}
