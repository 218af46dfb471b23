/*
 * Single callback through which a result is delivered as an IntPair value.
 */
package es.zenravia.ciclogreen.listeners;

import es.zenravia.ciclogreen.model.misc.IntPair;

public interface ResultListener {
    void onResult(IntPair result);
}
