/*
 * Converts carpooling JSON arrays into address locations, carpool offers and carpool reservations,
 * one model object per element in array order. All three methods share the same failure rule: the
 * first element that throws ends the loop, the error is logged, and the objects built before it
 * are returned.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.carpooling.CarPoolingReservation;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para el proceso de JSON referente a carpooling y direcciones
 */
public class CarpoolingParser {
    private static final String TAG = "e";

    /**
     * A null array throws on the first length call and gives an empty list; a failure at index 1
     * returns just the first location.
     */
    public static List<AddressLocation> parseLocations(JSONArray jsonArray)
    {
        List<AddressLocation> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                AddressLocation cgLocation = new AddressLocation(json);
                items.add(cgLocation);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGCarpoolingAddressLocation list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The same type value is passed to every CarPooling built, so all items in the returned list
     * share it.
     */
    public static List<CarPooling> parseCarpoolings(JSONArray jsonArray, int type)
    {
        List<CarPooling> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                CarPooling cgCarPooling = new CarPooling(json, type);
                items.add(cgCarPooling);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGCarPooling list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Each element becomes a CarPoolingReservation, and a failure is logged with the same message
     * used by parseCarpoolings.
     */
    public static List<CarPoolingReservation> parseCarpoolingList(JSONArray jsonArray)
    {
        List<CarPoolingReservation> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                CarPoolingReservation cgCarPoolingShare = new CarPoolingReservation(json);
                items.add(cgCarPoolingShare);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGCarPooling list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }
}
