/*
 * Callback that passes along the Stage chosen as the selection.
 */
package es.zenravia.ciclogreen.listeners;

import es.zenravia.ciclogreen.sections.Stage;

public interface SelectionListener {
    void onSelect(Stage stage);
}
