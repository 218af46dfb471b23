/*
 * Declares the calls a hosted screen makes on its host's top bar. These cover title text with a
 * separator flag, the visibility and enabled state of the bar and its buttons, icon buttons tied
 * to an Action, text actions, stage selection and a loading flag. Several methods share a
 * signature under different names, such as setTitle and showTitle or setRightButton and
 * setRightAction. How each of these behaves is left to the implementing class.
 */
package es.zenravia.ciclogreen.group.listeners;

import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.sections.Stage;

/**
 * What a screen may ask of the top bar and the tabs of the activity that hosts it.
 */
public interface IActivityMainTopBarListener {
    void setTitle(String title, boolean showSeparator);
    void showTitle(String title, boolean showSeparator);
    void onTextUpdated(String text, boolean showSeparator);
    void setVisible(boolean visible);
    void setActive(boolean active);
    void showActions(boolean visible);
    void showLeftButton(boolean visible);
    void showRightButton(boolean visible);
    void setBackButtonVisible(boolean visible);
    void setBackVisible(boolean visible);
    void showBackButton(boolean visible);
    void setBackEnabled(boolean enabled);
    void setRightButton(int icon, Action action);
    void setRightAction(int icon, Action action);
    void addAction(int icon, Action action);
    void addAction(String text, Action action);
    void setNavigationAction(int icon, Action action);
    void setSelectorEnabled(boolean enabled);
    void selectStage(Stage stage);
    void setStage(Stage stage);
    void setHomeButtonVisible(boolean visible);
    void setRightButtonVisible(boolean visible);
    void setSecondaryButtonVisible(boolean visible);
    void setMenuButtonVisible(boolean visible);
    void setActionButtonVisible(boolean visible);
    void setActionButton(int icon, Action action);
    void setLoading(boolean loading);
}
