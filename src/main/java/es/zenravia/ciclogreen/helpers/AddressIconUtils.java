/*
 * Maps an address type string to its drawable icon and tells whether the type is one of the fixed
 * categories, which are home, work, school and gym.
 */
package es.zenravia.ciclogreen.helpers;

import es.zenravia.ciclogreen.R;

public class AddressIconUtils {

    /**
     * Any type not listed, "other" included, falls back to the generic icon. A null type throws
     * NullPointerException, because switch on a String dereferences it.
     */
    public static int getAddressIcon(String type) {
        switch (type) {
            case "gym":
                return R.drawable.ic_address_gym;
            case "home":
                return R.drawable.ic_address_home;
            case "school":
                return R.drawable.ic_address_university;
            case "work":
                return R.drawable.ic_address_work;
            case "other":
            default:
                return R.drawable.ic_address_other;
        }
    }
    /**
     * "other" is not predefined, though it has its own case in getAddressIcon.
     */
    public static boolean isPredefinedAddress(String type) {
        return (type.equals("home") || type.equals("work") || type.equals("school") || type.equals("gym"));
    }
}
