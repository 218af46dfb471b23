/*
 * Converts JSON arrays into challenges and challenge prizes, and while parsing challenges it
 * records each challenge id in the application preferences. Parsing stops at the first element
 * that throws and returns what was built before it.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.model.challenge.ChallengePrize;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase encargada de procesar el JSON de las competiciones y premios.
 */
public class ChallengeParser {
    private static final String TAG = "f";

    public static List<Challenge> parseChallenges(JSONArray jsonArray)
    {
        List<Challenge> items = new ArrayList<>();
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                // The preference is saved right after each challenge is built, so a later failure
                // still leaves earlier ids saved, e.g. a failure at index 2 saves two ids and
                // returns two challenges.
                Challenge cgChallenge = new Challenge(json);

                // se almacena el ID de la competición en las preferencias
                CGApplication.getInstance().getPreferences().savePreference("challenge_"+cgChallenge.getUuid());

                items.add(cgChallenge);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGChallenge list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns an ArrayList rather than a List, with one ChallengePrize per element and no
     * preference writes.
     */
    public static ArrayList<ChallengePrize> parsePrizes(JSONArray jsonArray)
    {
        ArrayList<ChallengePrize> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                ChallengePrize cgRewardChallenge = new ChallengePrize(json);
                items.add(cgRewardChallenge);
            }

        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGChallengePrize list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }
}
