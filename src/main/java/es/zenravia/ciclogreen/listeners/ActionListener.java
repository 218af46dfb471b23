/*
 * Callback contract through which a component reports text, selections, named, positional and
 * per-item actions, refreshes and loaded stage data, and through which its enabled, checked,
 * visible and loading states are set.
 */
package es.zenravia.ciclogreen.listeners;

import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.sections.Stage;

public interface ActionListener {
    void onTextUpdated(String text, boolean isError);
    void onItemSelected(int id, Action action);
    void onNamedAction(String name, Action action);
    void onPositionAction(int position, Action action);
    void onItemAction(int id, Action action);
    void onRefresh(Action action);
    void setEnabled(boolean enabled);
    void setChecked(boolean checked);
    void setVisible(boolean visible);
    void setLoading(boolean loading);
    void onDataLoaded(Stage data);
}
