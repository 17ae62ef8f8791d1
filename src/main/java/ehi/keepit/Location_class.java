package ehi.keepit;

/**
 * One stored location fix of LOCATION_TABLE (db_location). All values are kept as the strings
 * the table holds; MapActivity parses latitude and longitude itself.
 */
public class Location_class {
    private String macaddress;
    private String latitude;
    private String longitude;
    private String time;

    public Location_class(String macaddress, String latitude, String longitude, String time) {
        this.macaddress = macaddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public String getMacaddress() {
        return macaddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }
}
