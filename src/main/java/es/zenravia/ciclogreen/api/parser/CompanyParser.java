/*
 * Converts JSON arrays into companies, companies open to registration and company news posts.
 * Parsing companies also has side effects: the whole list goes into the shared DataCache, and each
 * company id, plus its subgroup id when present, is saved to the application preferences. Every
 * method stops at the first element that throws and returns the objects built before it.
 */
package es.zenravia.ciclogreen.api.parser;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para procesar el JSON relacionado con la compañía
 */
public class CompanyParser {
    private static final String TAG = "h";

    public static List<Company> parseCompanies(JSONArray jsonArray)
    {
        List<Company> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                Company cgCompany = new Company(json);
                items.add(cgCompany);
            }

            // Only a non-empty array updates the cache and preferences, so an empty reply leaves
            // any previously cached companies in place.
            if(jsonArray.length()>0)
            {
                // Guardar la lista de compañías en memoria
                DataCache dataCache = DataCache.getInstance();

                // This step runs only after every element parses; if one fails, the catch skips it
                // and a partial list is returned without being cached.
                dataCache.setItems(items);

                // Preferences are written per company in list order; a subgroup id is saved only
                // when both the subgroup and its uuid are non-null.
                for(Company cgCompanySaas : items)
                {
                    // se almacena el ID de la compañía en las preferencias
                    CGApplication.getInstance().getPreferences().savePreference("companysaas_"+cgCompanySaas.getUuid());

                    // si la compañía tiene subgrupo, se almacena también su ID
                    if(cgCompanySaas.getSubgroup() != null && cgCompanySaas.getSubgroup().getUuid() != null)
                        CGApplication.getInstance().getPreferences().savePreference("subgroup_"+cgCompanySaas.getSubgroup().getUuid());
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGCompanySaas list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Has no cache or preference side effects and only builds one CompanyToRegister per element.
     */
    public static List<CompanyToRegister> parseCompaniesToRegister(JSONArray jsonArray)
    {
        List<CompanyToRegister> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                CompanyToRegister cgCompanySaasToRegister = new CompanyToRegister(json);
                items.add(cgCompanySaasToRegister);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing CGCompanySaasToRegister list: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Builds one CompanySaasBlog per news element, with the same partial-result rule.
     */
    public static List<CompanySaasBlog> parseNews(JSONArray jsonArray)
    {
        List<CompanySaasBlog> items = new ArrayList<>();
        try
        {
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                CompanySaasBlog cgNews = new CompanySaasBlog(json);
                items.add(cgNews);
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error parsing getNews: "+e.getMessage());
            e.printStackTrace();
        }
        return items;
    }
}
