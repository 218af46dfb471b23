/*
 * Returns the multiplier of the company's first active schedule, read from the application
 * singleton.
 */
package es.zenravia.ciclogreen.helpers;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.Schedule;
import es.zenravia.ciclogreen.model.company.Company;

import java.util.List;

public class ActiveItemLookup {

    public static int getActiveItemId() {
        // Stays 1 when there is no company or none of its schedules is active; the loop stops at
        // the first active schedule.
        int toReturn = 1;
        CGApplication app = CGApplication.getInstance();
        Company company = app.getCompany();
        if (company != null) {
            List<Schedule> schedules = company.getSchedules();
            for (Schedule schedule : schedules) {
                if (schedule.isActive()) {
                    toReturn = schedule.getMultiplier();
                    break;
                }
            }
        }

        return toReturn;
    }
}
