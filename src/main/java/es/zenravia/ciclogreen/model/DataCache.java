/*
 * Holds one process-wide instance, created lazily by getInstance, through which screens share
 * state: three public string slots, a list of companies, a map of files by URL and the FAQ
 * sections. The FAQ sections are built once in the constructor from resource ids, so their
 * contents stay fixed for the life of the instance. Companies are either replaced wholesale
 * through setItems or merged one at a time through saveCompany.
 */
package es.zenravia.ciclogreen.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.metrics.Metrics;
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

    private DataCache() {
        // FAQ sections and their questions come from the string resources: (id, title) and (id, question, answer)
        int[][] faq = {{R.string.faq_section_1, R.string.faq_ask_1, R.string.faq_answer_1, R.string.faq_ask_2, R.string.faq_answer_2},
                {R.string.faq_section_2, R.string.faq_ask_3, R.string.faq_answer_3, R.string.faq_ask_4, R.string.faq_answer_4},
                {R.string.faq_section_3, R.string.faq_ask_5, R.string.faq_answer_5, R.string.faq_ask_6, R.string.faq_answer_6}};
        // Each row is a section title followed by question/answer pairs, and the section id is the
        // row's 1-based position.
        for (int i = 0; i < faq.length; i++) {
            Summary section = new Summary(i + 1, faq[i][0]);
            for (int q = 1; q < faq[i].length; q += 2) {
                // Question ids combine section and column: section 2's first question (q = 1) gets
                // 10 * 2 + 1 = 21 and its second (q = 3) gets 23. Ids therefore stay distinct
                // between sections while q stays below 10.
                section.getItems().add(new Metrics(10 * (i + 1) + q, faq[i][q], faq[i][q + 1]));
            }
            faqSections.add(section);
        }
    }

    /**
     * Synchronized, so two threads calling at once still build only one instance.
     */
    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void setItems(List<Company> items) {
        // Keeps the caller's list itself, so later saveCompany calls change that same list. The
        // list must be mutable, or set and add will fail.
        this.items = items;
    }

    /* Replaces the cached company with the same uuid, or adds it */
    public void saveCompany(Company company) {
        // Linear scan by equals. The first match is replaced in place and keeps its position; with
        // no match the company is appended at the end.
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

    public List<Summary> getFaqSections() {
        return faqSections;
    }
}
