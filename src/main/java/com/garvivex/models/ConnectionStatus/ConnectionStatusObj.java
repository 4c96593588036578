/*
 * Plain data holder for a connection status record: two status strings plus nested connection and
 * starter-pack objects, read and written only through getters and setters.
 */
package com.garvivex.models.ConnectionStatus;

public class ConnectionStatusObj {

    private String status;
    /**
     * The field keeps its underscore, while its accessors are named getLiveconnectionStatus and
     * setLiveconnectionStatus.
     */
    private String liveconnection_status;

    private Connection connection;
    private Starterpack starterpack;

    public Connection getConnection() {
        return connection;
    }

    public String getLiveconnectionStatus() {
        return liveconnection_status;
    }

    public Starterpack getStarterpack() {
        return starterpack;
    }

    public String getStatus() {
        return status;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setLiveconnectionStatus(String liveconnection_status) {
        this.liveconnection_status = liveconnection_status;
    }

    public void setStarterpack(Starterpack starterpack) {
        this.starterpack = starterpack;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
