package ehi.keepit;

/**
 * One row of the map side menu: the time label shown and the fix it points at.
 */
public class Map_list_item {
    private String time;
    private Double latitude;
    private Double longitude;

    public Map_list_item(String time, Double latitude, Double longitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
