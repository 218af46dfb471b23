/*
 * Called back by the day strip after a tapped day becomes the selected date.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

public interface DateNavigationListener {
    void onSelectionChanged();
}
