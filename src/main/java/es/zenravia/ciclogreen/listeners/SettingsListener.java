/*
 * Callback pair that reports an on/off toggle state and a changed text value.
 */
package es.zenravia.ciclogreen.listeners;

public interface SettingsListener {
    void onToggled(boolean isEnabled);
    void onTextChanged(String newValue);
}
