/*
 * Single-method callback that receives a result of any type.
 */
package es.zenravia.ciclogreen.helpers;

public interface ResultCallback {
    void onResult(Object result);
}
