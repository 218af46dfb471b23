/*
 * One shared instance is made when the class loads and is reached through getInstance. Both lists
 * start empty, and each setter replaces its list with the caller's own list rather than a copy.
 */
package es.zenravia.ciclogreen.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Trips and their events kept in memory for the session.
 */
public class TripCache {

    private static final TripCache instance = new TripCache();

    private List<Object> trips = new ArrayList<>();
    private List<Object> events = new ArrayList<>();

    public static TripCache getInstance() {
        return instance;
    }

    public void setTrips(List<Object> trips) {
        this.trips = trips;
    }

    public void setEvents(List<Object> events) {
        this.events = events;
    }
}
