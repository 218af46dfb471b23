/*
 * Parses a KML document from a raw resource into a list of Placemark objects, one for each
 * Placemark element, in document order. Each one gets the text of its first name element, the text
 * of its first description element, and a LatLng built from the first coordinates element under
 * its first Point. Missing text becomes "" and a missing position becomes null.
 */
package es.zenravia.ciclogreen.kml;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads the POIs from KML_file.
 */
public class KmlParser {

	/**
	 * Load placemarks from KML-file
	 * 
	 * @param context
	 *            Application context.
	 * @param kmlId
	 *            Resource id associated to the KML file.
	 * @return List of placemarks.
	 */
	public static List<Placemark> loadPlacemarks(Context context, int kmlId) {
		Document doc;
		NodeList placemarks;
		Node n;
		Element e;
		List<Placemark> result;
		NodeList names, descriptions, points, coordinates;
		String nameInfo, snippetInfo;
		LatLng position;
		String coo[];

		result = new ArrayList<Placemark>();
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder;
		try {

			// Load KML file
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Parse errors are only printed, so the caller gets the placemarks added before the
			// failure, or an empty list.
			doc = documentBuilder.parse(context.getResources().openRawResource(kmlId));

			// Parse placemarks
			placemarks = doc.getElementsByTagName("Placemark");
			for (int i = 0, total = placemarks.getLength(); i < total; i++) {
				n = placemarks.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					e = (Element) n;

					// Get nodes name, description, and position
					names = e.getElementsByTagName("name");
					nameInfo = (names.getLength() > 0) ? names.item(0).getTextContent() : "";
					descriptions = e.getElementsByTagName("description");
					snippetInfo = (descriptions.getLength() > 0) ? descriptions.item(0).getTextContent() : "";

					points = e.getElementsByTagName("Point");
					position = null;
					if (points.getLength() > 0) {
						n = points.item(0);
						// e and n now point at the Point element, which does no harm because name
						// and description were already read from the placemark.
						e = (Element) n;
						coordinates = e.getElementsByTagName("coordinates");
						if (coordinates.getLength() > 0) {
							n = coordinates.item(0);
							// KML coordinates are "longitude,latitude[,altitude]"
							coo = n.getTextContent().split(",");
							// Longitude comes first, so "-3.70,40.41,0" gives LatLng(40.41, -3.70)
							// and the altitude is dropped; text with only one part throws
							// ArrayIndexOutOfBoundsException, which is not caught here.
							position = new LatLng(Double.parseDouble(coo[1]), Double.parseDouble(coo[0]));
						}
					}
					result.add(new Placemark(nameInfo, snippetInfo, position));
				}
			}
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
