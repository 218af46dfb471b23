/*
 * Keeps the stat texts in arrays of six slots and draws them into views it builds itself, so
 * setters work the same before or after bind. Every setter updates the arrays and then calls
 * render. render returns early while no container is bound and creates the rows and tiles on first
 * use. Named setters map a key to a slot through order, while positional setters write a slot
 * directly, so both kinds share the same six tiles. The many alias methods all end in a few core
 * operations: bind, setLabels, setStat, setTile, setInfo, setColor, reset, showPlaceholders and
 * render.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import es.zenravia.ciclogreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel of up to six stat tiles (value with its unit over a label) drawn into the screen's
 * R.id.ly_stats container, plus an optional info line. Labels are given by position; a named stat
 * takes the next free tile the first time it is set, so each screen sets its stats in the order of
 * its labels. A tile stays hidden until its value is set. The panel may be filled before bind; it
 * draws what it holds once bound.
 */
public class StatsPanel {

    /**
     * buildViews makes TILES / PER_ROW rows and puts tile i in row i / PER_ROW. TILES must
     * therefore stay a multiple of PER_ROW, or the last tiles index past the rows array.
     */
    private static final int TILES = 6;
    private static final int PER_ROW = 3;

    /**
     * Set by bind and null until then, which render treats as not yet bound.
     */
    public LinearLayout container;

    /**
     * Slot state, kept apart from the views. A null value hides the tile, while an empty value
     * shows the tile with no text.
     */
    private final String[] labels = new String[TILES];
    private final String[] values = new String[TILES];
    private final String[] units = new String[TILES];
    /**
     * Keys of named stats in the order they were first set; a key's index is its tile number.
     */
    private final List<String> order = new ArrayList<>();
    private String info;
    /**
     * Null means the values use the default dark text colour.
     */
    private Integer color;

    /**
     * Views are built lazily, and a null rows array marks that they must be built.
     */
    private LinearLayout[] rows;
    private LinearLayout[] tiles;
    private TextView[] valueViews;
    private TextView[] labelViews;
    private TextView infoView;

    /**
     * Clearing rows forces render to build fresh views in the new container. Binding to another
     * root therefore never reuses views from the old one. The views take their context from the
     * container.
     */
    public void bind(Context activity, View root) {
        container = root.findViewById(R.id.ly_stats);
        rows = null;
        render();
    }

    /**
     * Alias of bind; like the next three, it rebuilds the views in the given root.
     */
    public void bindViews(Context activity, View root) { bind(activity, root); }

    public void init(Context activity, View root) { bind(activity, root); }

    public void attach(Context activity, View root) { bind(activity, root); }

    public void setup(Context activity, View root) { bind(activity, root); }

    /**
     * Labels beyond six are dropped, and every slot past the given count is set to null, so a
     * later call with fewer titles blanks the rest. Labels never show or hide a tile; only values
     * do.
     */
    public void setLabels(String... titles) {
        for (int i = 0; i < TILES; i++) {
            labels[i] = i < titles.length ? titles[i] : null;
        }
        render();
    }

    public void setTitles(String... titles) { setLabels(titles); }

    // Named stats; synonyms share one key, so they fill the same tile.

    public void setDuration(String value, String unit) { setStat("duration", value, unit); }

    /**
     * Example of first-use order: a screen that sets duration, then distance, then pace puts them
     * in tiles 0, 1 and 2, whichever alias it calls.
     */
    public void setDurationValue(String value, String unit) { setDuration(value, unit); }

    public void setTime(String value, String unit) { setDuration(value, unit); }

    public void setDistance(String value, String unit) { setStat("distance", value, unit); }

    public void setDistanceValue(String value, String unit) { setDistance(value, unit); }

    public void setKms(String value, String unit) { setDistance(value, unit); }

    public void setKmsValue(String value, String unit) { setDistance(value, unit); }

    public void setKilometers(String value, String unit) { setDistance(value, unit); }

    public void setCycles(String value, String unit) { setStat("cycles", value, unit); }

    public void setCyclesValue(String value, String unit) { setCycles(value, unit); }

    public void setPoints(String value, String unit) { setCycles(value, unit); }

    public void setCo2(String value, String unit) { setStat("co2", value, unit); }

    public void setCo2Value(String value, String unit) { setCo2(value, unit); }

    public void setSaved(String value, String unit) { setStat("saved", value, unit); }

    public void setSavedValue(String value, String unit) { setSaved(value, unit); }

    public void setSaving(String value, String unit) { setSaved(value, unit); }

    public void setSavingValue(String value, String unit) { setSaved(value, unit); }

    public void setSavings(String value, String unit) { setSaved(value, unit); }

    public void setCalories(String value, String unit) { setStat("calories", value, unit); }

    public void setActivities(String value, String unit) { setStat("activities", value, unit); }

    public void setActivitiesValue(String value, String unit) { setActivities(value, unit); }

    public void setPartakers(String value, String unit) { setStat("partakers", value, unit); }

    public void setPartakersValue(String value, String unit) { setPartakers(value, unit); }

    public void setParticipants(String value, String unit) { setPartakers(value, unit); }

    /**
     * Pace has no synonyms; like every named stat, it takes its tile by the order in which keys
     * are first set.
     */
    public void setPaceValue(String value, String unit) { setStat("pace", value, unit); }

    // Stats given by position.

    public void setFirstStat(String value, String unit) { setTile(0, value, unit); }

    /**
     * Positional setters write tiles 0 to 2 directly and record no key in order. After
     * setFirstStat, the first named stat still takes tile 0 and writes over the same slot.
     */
    public void setFirstValue(String value, String unit) { setFirstStat(value, unit); }

    public void setSecondStat(String value, String unit) { setTile(1, value, unit); }

    public void setSecondValue(String value, String unit) { setSecondStat(value, unit); }

    public void setThirdStat(String value, String unit) { setTile(2, value, unit); }

    public void setThirdValue(String value, String unit) { setThirdStat(value, unit); }

    /**
     * Null or empty text hides the info line at the next render.
     */
    public void setInfo(String text) {
        info = text;
        render();
    }

    public void setInfoText(String text) { setInfo(text); }

    public void setDailyInfo(String text) { setInfo(text); }

    public void setSavedInfo(String text) { setInfo(text); }

    /** Tints the values; a colour too light to read on the light background keeps the dark text. */
    public void setColor(int newColor) {
        // Luminance runs from 0 for black to 1 for white. Above 0.8 the colour is dropped and
        // render falls back to R.color.textColorDark. Pure white (1.0) is dropped; pure black
        // (0.0) is kept.
        color = ColorUtils.calculateLuminance(newColor) > 0.8 ? null : newColor;
        render();
    }

    public void setAccentColor(int newColor) { setColor(newColor); }

    public void setPrimaryColor(int newColor) { setColor(newColor); }

    public void setTextColor(int newColor) { setColor(newColor); }

    public void applyColor(int newColor) { setColor(newColor); }

    /**
     * Redraws the current state only; unlike the one-argument form, it changes no colour.
     */
    public void applyColor() { render(); }

    public void apply() { render(); }

    /** Empties the values; tiles already shown stay in place. */
    public void reset() {
        // Only tiles that have a value are emptied, not set to null, so they stay visible with
        // blank text, and tiles never set stay hidden. Labels, info, colour and the stat order are
        // kept, so named stats set afterwards return to the same tiles.
        for (int i = 0; i < TILES; i++) {
            if (values[i] != null) {
                values[i] = "";
                units[i] = "";
            }
        }
        render();
    }

    public void resetValues() { reset(); }

    public void clear() { reset(); }

    public void clearValues() { reset(); }

    /** Shows a dash in every labelled tile that has no value yet, until the values arrive. */
    public void showPlaceholders() {
        for (int i = 0; i < TILES; i++) {
            // A labelled tile with no value or an empty one gets the dash, which also makes it
            // visible. Unlabelled empty tiles are left as they are.
            if (labels[i] != null && (values[i] == null || values[i].isEmpty())) {
                values[i] = "-";
                units[i] = "";
            }
        }
        render();
    }

    public void prepare() { showPlaceholders(); }

    public void resetViews() { showPlaceholders(); }

    public void start() { showPlaceholders(); }

    public void startLoading() { showPlaceholders(); }

    /**
     * A known key reuses its tile, and a new key takes the next index. Once six distinct keys are
     * in use, further new keys are ignored while known keys still update.
     */
    private void setStat(String key, String value, String unit) {
        int tile = order.indexOf(key);
        if (tile < 0) {
            if (order.size() >= TILES) {
                return;
            }
            order.add(key);
            tile = order.size() - 1;
        }
        setTile(tile, value, unit);
    }

    private void setTile(int tile, String value, String unit) {
        // Nulls become empty strings, so any setter call, even with null, makes the tile visible.
        // Only the initial null state hides it.
        values[tile] = value == null ? "" : value;
        units[tile] = unit == null ? "" : unit;
        render();
    }

    /**
     * Builds two horizontal rows of three equal-weight tiles (width 0, weight 1) plus the info
     * line below them.
     */
    private void buildViews() {
        Context context = container.getContext();
        // Clears all of the container's children, including any views the layout placed there,
        // before adding its own.
        container.removeAllViews();
        rows = new LinearLayout[TILES / PER_ROW];
        tiles = new LinearLayout[TILES];
        valueViews = new TextView[TILES];
        labelViews = new TextView[TILES];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = new LinearLayout(context);
            rows[r].setOrientation(LinearLayout.HORIZONTAL);
            container.addView(rows[r], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < TILES; i++) {
            tiles[i] = new LinearLayout(context);
            tiles[i].setOrientation(LinearLayout.VERTICAL);
            tiles[i].setGravity(Gravity.CENTER_HORIZONTAL);
            tiles[i].setPadding(8, 16, 8, 16);
            valueViews[i] = newText(context, 20);
            valueViews[i].setTypeface(Typeface.DEFAULT_BOLD);
            labelViews[i] = newText(context, 12);
            tiles[i].addView(valueViews[i]);
            tiles[i].addView(labelViews[i]);
            // Tile i goes to row i / PER_ROW: tiles 0 to 2 in row 0 and tiles 3 to 5 in row 1.
            rows[i / PER_ROW].addView(tiles[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        infoView = newText(context, 12);
        infoView.setPadding(16, 8, 16, 8);
        container.addView(infoView);
    }

    private TextView newText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTextSize(sizeSp);
        // Every text starts dark. render later overrides the colour of the value texts, while
        // labels and info keep this one.
        text.setTextColor(ContextCompat.getColor(context, R.color.textColorDark));
        return text;
    }

    /**
     * Redraws the whole state on every call rather than only the changed slot. Once bound, the
     * order of setter calls therefore only matters for which tile a named stat takes.
     */
    private void render() {
        // Before bind, state is only stored; bind calls render to show it.
        if (container == null) {
            return;
        }
        if (rows == null) {
            buildViews();
        }
        int valueColor = color != null ? color : ContextCompat.getColor(container.getContext(), R.color.textColorDark);
        boolean[] rowShown = new boolean[rows.length];
        for (int i = 0; i < TILES; i++) {
            // Visibility follows the value alone, so a labelled tile without a value stays hidden.
            // A row is shown if any of its tiles is.
            boolean shown = values[i] != null;
            tiles[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            rowShown[i / PER_ROW] |= shown;
            // Value and unit are joined by a space, so "12.5" with "km" shows "12.5 km"; with an
            // empty unit only the value shows.
            valueViews[i].setText(shown && !units[i].isEmpty() ? values[i] + " " + units[i] : values[i]);
            valueViews[i].setTextColor(valueColor);
            labelViews[i].setText(labels[i] == null ? "" : labels[i]);
        }
        for (int r = 0; r < rows.length; r++) {
            // A row whose three tiles are all hidden is removed from the layout, so it leaves no
            // gap.
            rows[r].setVisibility(rowShown[r] ? View.VISIBLE : View.GONE);
        }
        infoView.setText(info == null ? "" : info);
        infoView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
