/*
 * Holds a uuid and a disabled flag fixed at construction, with getters and no setters;
 * DataRepository builds a new one on each call.
 */
package es.zenravia.ciclogreen.e;

/**
 * An account whose location is followed: the personal one of the user or the one of the company.
 */
public class Account {

    private String uuid;
    private boolean disabled;

    public Account(String uuid, boolean disabled) {
        this.uuid = uuid;
        this.disabled = disabled;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
