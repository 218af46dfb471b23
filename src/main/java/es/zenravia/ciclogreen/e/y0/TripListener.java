package es.zenravia.ciclogreen.e.y0;

/**
 * Receives the events of a trip being recorded.
 */
public interface TripListener {
}
