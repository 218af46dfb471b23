package es.zenravia.ciclogreen.kml;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Class with info for Placemark in KML-file.
 */
public class Placemark {

	String name;
	LatLng position;
	/**
	 * Null until setMarker is called; a Placemark only has a marker once it is shown on a map.
	 */
	Marker marker;

	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            Title for placemark.
	 * @param snippet
	 *            Snippet for placemark (not stored).
	 * @param position
	 *            Geo position in gps coordinates.
	 */
	public Placemark(String name, String snippet, LatLng position) {
		// The snippet argument is ignored; only name and position are stored.
		super();
		marker = null;

		this.name = name;
		// Position may be null when the KML placemark has no Point coordinates.
		this.position = position;
	}

	/**
	 * Accessor for position.
	 * 
	 * @return Position gps coordinates in LatLng format.
	 */
	public LatLng getPosition() {
		return position;
	}

	/**
	 * Accessor for marker.
	 * 
	 * @return Marker in current map.
	 */
	public Marker getMarker() {
		return marker;
	}

	/**
	 * Accessor for name.
	 * 
	 * @return Name of Placemark.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set external reference to marker.
	 * 
	 * @param marker
	 *            Marker reference for this placemark in current map.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
