/*
 * Single no-argument callback that code runs to trigger an action.
 */
package es.zenravia.ciclogreen.helpers;

public interface Action {

    void perform();
}
