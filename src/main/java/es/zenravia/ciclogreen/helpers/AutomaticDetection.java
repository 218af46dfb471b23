/*
 * Turns automatic detection on or off through the CGApplication singleton; saveAutomaticDetection
 * first stores the choice under the ciclogreen_pref_automatic_detection preference, then applies
 * it at once.
 */
package es.zenravia.ciclogreen.helpers;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class AutomaticDetection {

	 public static void setDetectionEnabled(boolean enabled) {
		 if(enabled) {
			 CGApplication.getInstance().startAutomaticDetection();
		 } else {
			 CGApplication.getInstance().stopAutomaticDetection();
		 }
	 }
	 
	 public static void saveAutomaticDetection(BaseActivity instance, boolean enabled) {
		 PreferencesUtils.putValue(instance, "ciclogreen_pref_automatic_detection", enabled);
		 setDetectionEnabled(enabled);
	 }
}
