/*
 * A single-method callback, run when the user confirms a dialog's action.
 */
package es.zenravia.ciclogreen.dialogs;

public interface OnActionListener {
    void onAction();
}
