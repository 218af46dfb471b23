/*
 * Stores one location fix as plain fields and converts both ways with Android's Location.
 * fromLocation copies a fix in, and toLocation builds a new Location from the stored values. The
 * no-argument constructor and the setters also let a point be filled field by field. A point made
 * with only latitude and longitude keeps zero for time, speed, accuracy, altitude and bearing.
 */
package es.zenravia.ciclogreen.model;

import android.location.Location;

/**
 * One recorded GPS fix of an activity.
 */
public class TrackPoint {

    private double latitude;
    private double longitude;
    private long time;
    private float speed;
    private float accuracy;
    private double altitude;
    private float bearing;

    public TrackPoint() {
    }

    public TrackPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Overwrites every field, so a reused point keeps nothing from its earlier fix.
     */
    public void fromLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        time = location.getTime();
        speed = location.getSpeed();
        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        bearing = location.getBearing();
    }

    public Location toLocation() {
        // The provider is not stored, so the rebuilt Location always gets an empty provider name.
        // Each call returns a new object, so changing it does not touch this point.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
