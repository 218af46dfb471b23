/*
 * Holds two ints, optionally together with an action listener.
 */
package es.zenravia.ciclogreen.model.misc;

import es.zenravia.ciclogreen.dialogs.OnActionListener;

public class IntPair {

    private int first, second;
    private OnActionListener extra;

    /**
     * This constructor leaves the listener null, so getExtra returns null for pairs built with it.
     */
    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }

    public IntPair(int first, int second, OnActionListener extra){
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    public OnActionListener getExtra() {
        return extra;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

}
