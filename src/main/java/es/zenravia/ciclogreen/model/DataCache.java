package es.zenravia.ciclogreen.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import es.zenravia.ciclogreen.metrics.Summary;
import es.zenravia.ciclogreen.model.company.Company;

/**
 * In-memory store shared by the screens while the app runs: picked values, the user's
 * companies, downloaded files and the FAQ sections.
 */
public class DataCache {

    private static DataCache instance;

    /* Last picked image path */
    public String name;
    /* Last scanned trip hash to close a trip */
    public String link;
    /* Last scanned trip hash to join a trip */
    public String description;

    private List<Company> items = new ArrayList<>();
    private final Map<String, File> files = new HashMap<>();
    private final List<Summary> faqSections = new ArrayList<>();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public List<Company> getItems() {
        return items;
    }

    public void setItems(List<Company> items) {
        this.items = items;
    }

    /* Replaces the cached company with the same uuid, or adds it */
    public void saveCompany(Company company) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(company)) {
                items.set(i, company);
                return;
            }
        }
        items.add(company);
    }

    public void putFile(String url, File file) {
        files.put(url, file);
    }

    public File getFile(String url) {
        return files.get(url);
    }

    public List<Summary> getFaqSections() {
        return faqSections;
    }
}
