/*
 * Callback that passes along the AddressLocation chosen as the selection.
 */
package es.zenravia.ciclogreen.listeners;

import es.zenravia.ciclogreen.carpooling.AddressLocation;

public interface RideSelectListener {
    void onSelected(AddressLocation selectedAddress);
}
