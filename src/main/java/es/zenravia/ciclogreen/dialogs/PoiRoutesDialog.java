/*
 * Shows a full-screen dialog with five on/off switches for map layers: short path, long path,
 * cycling path, markers and EuroVelo. Each switch is stored as a boolean preference. The
 * constructor reads these preferences to draw the switch icons. Each row click flips its stored
 * value, redraws its icon and passes the new state to the ExerciseFragment's mapController. The
 * constructor looks up the views first, then applies fonts, loads the preferences and binds the
 * listeners, and shows the dialog last. Accept only cancels, because each change is already saved
 * and applied when it is clicked.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.activities.ui.ExerciseFragment;

public class PoiRoutesDialog {

	/**
	 * Used as the Context for preferences, resources and font loading.
	 */
	Activity activity;
	/**
	 * Its mapController receives each toggle at once, so the map layers change while the dialog is
	 * still open.
	 */
	ExerciseFragment mapView;
	Dialog dialog;
	TextView title;
	TextView shortPathLabel;
	TextView longPathLabel;
	TextView cyclingPathLabel;
	TextView markersPoiLabel;
	TextView euroveloPoiLabel;
	ImageView shortPathIcon;
	ImageView longPathIcon;
	ImageView cyclingPathIcon;
	ImageView markersPoiIcon;
	ImageView euroveloPoiIcon;
	LinearLayout shortPathButton;
	LinearLayout longPathButton;
	LinearLayout cyclingPathButton;
	LinearLayout markersPoiButton;
	LinearLayout euroveloPoiButton;
	LinearLayout actionButton;
	TextView actionLabel;
	
	public PoiRoutesDialog(Activity activity, ExerciseFragment mapView) {
		this.activity = activity;
		this.mapView = mapView;
		dialog = DialogFactory.createDialog (activity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.layout.dialog_poi_routes);

		LinearLayout titleLayout = (LinearLayout)dialog.findViewById(R.id.ly_header);

		title = (TextView) dialog.findViewById(R.id.tv_title);
		shortPathLabel = (TextView) dialog.findViewById(R.id.lbl_short_path);
		longPathLabel = (TextView) dialog.findViewById(R.id.lbl_long_path);
		cyclingPathLabel = (TextView) dialog.findViewById(R.id.lbl_cycling_path);
		markersPoiLabel = (TextView) dialog.findViewById(R.id.lbl_markers_poi);
		euroveloPoiLabel = (TextView) dialog.findViewById(R.id.lbl_eurovelo_poi);

		shortPathIcon = (ImageView) dialog.findViewById(R.id.iv_short_path);
		longPathIcon = (ImageView) dialog.findViewById(R.id.iv_long_path);
		cyclingPathIcon = (ImageView) dialog.findViewById(R.id.iv_cycling_path);
		markersPoiIcon = (ImageView) dialog.findViewById(R.id.iv_markers_poi);
		euroveloPoiIcon = (ImageView) dialog.findViewById(R.id.iv_eurovelo_poi);

		shortPathButton = (LinearLayout) dialog.findViewById(R.id.btn_short_path);
		longPathButton = (LinearLayout) dialog.findViewById(R.id.btn_long_path);
		cyclingPathButton = (LinearLayout) dialog.findViewById(R.id.btn_cycling_path);
		markersPoiButton = (LinearLayout) dialog.findViewById(R.id.btn_markers_poi);
		euroveloPoiButton = (LinearLayout) dialog.findViewById(R.id.btn_eurovelo_poi);

		actionButton = (LinearLayout)dialog.findViewById(R.id.ly_action);
		actionLabel = (TextView)dialog.findViewById(R.id.lbl_action);
		actionLabel.setText(activity.getResources().getString(R.string.accept));
		
		applyFonts();
		
		loadPreferences();
		
		// Enlazamos los clicks.
		bindClickListeners();
		
		// Mostramos el dialogo.
		dialog.show();
	}
	
	/**
	 * The defaults here must match those in the click handlers: the three path layers default to
	 * on, and markers and EuroVelo default to off. If a default differed, an unset preference
	 * would be drawn in one state, and the first click would read the other default, flip it and
	 * leave the icon unchanged.
	 */
	private void loadPreferences(){
		ViewStyler.applyPrimaryButton(actionButton, actionLabel);
		
		// Each switch icon is drawn from its stored value, or from the default when that key has
		// never been written.
		setSwitchState(shortPathIcon, PreferencesUtils.getBoolean(this.activity, "ciclogreen_pref_poi_short_path", true));
		setSwitchState(longPathIcon, PreferencesUtils.getBoolean(this.activity, "ciclogreen_pref_poi_long_path", true));
		setSwitchState(cyclingPathIcon, PreferencesUtils.getBoolean(this.activity, "ciclogreen_pref_poi_cycling_path", true));
		setSwitchState(markersPoiIcon, PreferencesUtils.getBoolean(this.activity, "ciclogreen_pref_poi_markers", false));
		setSwitchState(euroveloPoiIcon, PreferencesUtils.getBoolean(this.activity, "ciclogreen_pref_poi_eurovelo_path", false));
	}
	
	private void applyFonts(){
		title.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
		shortPathLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
		longPathLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
		cyclingPathLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
		markersPoiLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
		euroveloPoiLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity.getApplicationContext()));
		actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity.getApplicationContext()));
	}
	
	/**
	 * All five row handlers follow the same sequence with their own key: read the value, negate
	 * it, save it, redraw the icon, then notify the map.
	 */
	private void bindClickListeners(){
		
		shortPathButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with no stored value, the default true is read and negated to false.
				// False is saved, the icon switches off, and the short path layer is disabled.
				boolean status = !PreferencesUtils.getBoolean(activity, 
						"ciclogreen_pref_poi_short_path", true);
				
				PreferencesUtils.putValue(activity,
						"ciclogreen_pref_poi_short_path", status);
				
				setSwitchState(shortPathIcon, status);
				
				// The map is told only after the preference has been saved, so the stored value
				// already matches what the map shows.
				mapView.mapController.enableShortPath(status);
			}
		});
		
		longPathButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean status = !PreferencesUtils.getBoolean(activity, 
						"ciclogreen_pref_poi_long_path", true);
				
				PreferencesUtils.putValue(activity,
						"ciclogreen_pref_poi_long_path", status);
				
				setSwitchState(longPathIcon, status);
				
				mapView.mapController.enableLongPath(status);
			}
		});
		
		cyclingPathButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean status = !PreferencesUtils.getBoolean(activity, 
						"ciclogreen_pref_poi_cycling_path", true);
				
				PreferencesUtils.putValue(activity,
						"ciclogreen_pref_poi_cycling_path", status);
				
				setSwitchState(cyclingPathIcon, status);
				
				mapView.mapController.enableCyclingPath(status);
			}
		});
		
		markersPoiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Markers default to false, so on a fresh install the first click turns them on.
				boolean status = !PreferencesUtils.getBoolean(activity, 
						"ciclogreen_pref_poi_markers", false);
				
				PreferencesUtils.putValue(activity,
						"ciclogreen_pref_poi_markers", status);
				
				setSwitchState(markersPoiIcon, status);
				
				mapView.mapController.enableMarkers(status);
			}
		});
		
		euroveloPoiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean status = !PreferencesUtils.getBoolean(activity, 
						"ciclogreen_pref_poi_eurovelo_path", false);
				
				PreferencesUtils.putValue(activity,
						"ciclogreen_pref_poi_eurovelo_path", status);
				
				setSwitchState(euroveloPoiIcon, status);
				
				mapView.mapController.enableEurovelo(status);
			}
		});
		
		// There is nothing to roll back here, since every toggle was already saved and applied
		// when it was clicked.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * On draws ic_switch_on tinted with the style's primary colour. Off draws ic_switch_off tinted
	 * with greysuperlight. The colour string is parsed again on every call.
	 */
	private void setSwitchState(ImageView iv, boolean status) {
		if (status){
			int color = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
			ViewStyler.setImageResources(R.drawable.ic_switch_on, iv);
			ViewStyler.tintImages(color, iv);
		} else {
			int color = activity.getResources().getColor(R.color.greysuperlight);
			ViewStyler.setImageResources(R.drawable.ic_switch_off, iv);
			ViewStyler.tintImages(color, iv);
		}
	}
	
}
