/*
 * Callback that passes along the selected CarPooling object, named selectedRide here.
 */
package es.zenravia.ciclogreen.listeners;

import es.zenravia.ciclogreen.carpooling.CarPooling;

public interface RouteSelectListener {
    void onSelected(CarPooling selectedRide);
}
