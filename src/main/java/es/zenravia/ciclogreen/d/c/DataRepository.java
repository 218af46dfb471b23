/*
 * Builds a new Account on each call from the user or company the application holds at that moment.
 */
package es.zenravia.ciclogreen.d.c;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.e.Account;

/**
 * Gives the accounts of the session: the user's own and the company's; null when there is none.
 */
public class DataRepository {

    private CGApplication app;

    public DataRepository(CGApplication app) {
        this.app = app;
    }

    public Account getPersonalAccount() {
        if (app.getUser() == null) return null;
        return new Account(app.getUser().getUuid(), false);
    }

    public Account getCompanyAccount() {
        if (app.getCompany() == null) return null;
        // The disabled flag is the inverse of the company's active flag, so an inactive company
        // gives a disabled account; the personal account is never disabled.
        return new Account(app.getCompany().getUuid(), !app.getCompany().isActive());
    }
}
