/*
 * Immutable triple of resource ids for an icon, a title and a subtitle, set once in the
 * constructor and read through getters.
 */
package es.zenravia.ciclogreen.model.misc;

/**
 * A summary row: icon, title and subtitle resources.
 */
public class ActivitySummary {

    private final int iconRes;
    private final int titleRes;
    private final int subtitleRes;

    public ActivitySummary(int iconRes, int titleRes, int subtitleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }
}
