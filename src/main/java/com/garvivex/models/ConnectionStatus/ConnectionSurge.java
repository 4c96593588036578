/*
 * Plain data holder for a country's surge details: the country, an info text, a rate and a
 * read-more link, all kept as strings.
 */
package com.garvivex.models.ConnectionStatus;

public class ConnectionSurge {

    private String country;
    private String info;
    /**
     * Kept as text; nothing here parses it into a number.
     */
    private String rate;
    private String readmore_url;

    public String getCountry() {
        return country;
    }

    public String getInfo() {
        return info;
    }

    public String getRate() {
        return rate;
    }

    public String getReadmore_url() {
        return readmore_url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReadmore_url(String readmore_url) {
        this.readmore_url = readmore_url;
    }

}
