/*
 * Collects keys in a LinkedHashSet, so insertion order is kept and a key added twice is stored
 * once.
 */
package es.zenravia.ciclogreen.e;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keys of the items (challenges, companies, subgroups) the user belongs to.
 */
public class UserPreferences {

    private final Set<String> preferences = new LinkedHashSet<>();

    public void savePreference(String key) {
        preferences.add(key);
    }
}
