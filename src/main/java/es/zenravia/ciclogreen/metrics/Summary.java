/*
 * Pairs two Integer values with a list of Metrics entries; getItems returns the list itself, which
 * starts empty, so callers fill it by adding to the returned list.
 */
package es.zenravia.ciclogreen.metrics;

import java.util.ArrayList;
import java.util.List;

public class Summary{

    private Integer first;
    private Integer second;
    private List<Metrics> items = new ArrayList<>();

    public Summary(Integer first, Integer second) {
        this.first = first;
        this.second = second;
    }

    public List<Metrics> getItems() {
        return items;
    }

    public Integer getFirst() {
        return first;
    }

    public Integer getSecond() {
        return second;
    }
}
