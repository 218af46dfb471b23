/*
 * Keeps one static set of account uuids shared by every caller. Removal is synchronized on the
 * class and ignores a null account.
 */
package es.zenravia.ciclogreen.service.location.a;

import es.zenravia.ciclogreen.e.Account;

import java.util.HashSet;
import java.util.Set;

/**
 * The accounts whose locations are being sent.
 */
public class LocationRegistry {

    private static final Set<String> accounts = new HashSet<>();

    public static synchronized void remove(Account account) {
        if (account != null) accounts.remove(account.getUuid());
    }
}
