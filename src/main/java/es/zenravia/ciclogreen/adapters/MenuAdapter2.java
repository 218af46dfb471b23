/*
 * Shows the app's menu entries, held as Tab objects, in a RecyclerView. Each holder is styled once
 * at creation: the icon and badge get the application style's background colour and the title a
 * dark text colour. The holder's click goes to the bound Tab's callback. In bind, a Tab with
 * isInitialized set shows only a separator and ignores clicks. Any other Tab shows its title and
 * icon, plus an optional small right icon, a larger right icon tinted by isLoading and a numeric
 * badge, each hidden when its value is not positive.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.sections.Tab;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;

import java.util.List;

/**
 * Adapter para items del menu
 * **/
public class MenuAdapter2 extends RecyclerView.Adapter<MenuAdapter2.MenuHolder> {

    /**
     * Menu entries, one per row; the list size is the row count.
     */
    private List<Tab> items;

    /**
     * Taken from each inflated view and given to the new holder for resources, colours and fonts.
     */
    private Context context;

    public MenuAdapter2(Activity activity, List<Tab> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        context = view.getContext();
        return new MenuHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout mainLayout;
        private final LinearLayout separatorLayout;
        private final ImageView iconView;
        private final TextView titleView;
        private final LinearLayout rightIconLayout;
        private final ImageView rightIcon;
        private final LinearLayout rightIconBigLayout;
        private final ImageView rightIconBig;
        private final LinearLayout badgeLayout;
        private final TextView badgeText;

        private Context context;

        private Tab item;

        public MenuHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_icon);
            rightIconLayout = (LinearLayout) itemView.findViewById(R.id.ly_right_icon);
            rightIcon = (ImageView) itemView.findViewById(R.id.iv_right_icon);
            rightIconBigLayout = (LinearLayout) itemView.findViewById(R.id.ly_right_icon_big);
            rightIconBig = (ImageView) itemView.findViewById(R.id.iv_right_icon_big);
            badgeLayout = (LinearLayout) itemView.findViewById(R.id.ly_badge_icon);
            badgeText = (TextView) itemView.findViewById(R.id.tv_badge_icon);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.ly_main);
            separatorLayout = (LinearLayout) itemView.findViewById(R.id.ly_separator);

            applyFont();
            applyColors();

            itemView.setOnClickListener(this);
        }

        private void applyColors() {
            Style appStyle = CGApplication.getInstance().getStyle();

            // parseColor throws IllegalArgumentException if the style colour string is not a valid
            // format, which would make holder creation fail.
            int color = Color.parseColor(appStyle.getColorBackground());
            ViewStyler.tintImages(color, iconView);
            titleView.setTextColor(context.getResources().getColor(R.color.textColorDark));

            // The badge background takes the same style colour as the icon, so the badge count
            // sits on the app's main colour.
            ViewStyler.tintLayoutBackgrounds(color, badgeLayout);
        }

        private void applyFont() {
            titleView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));
        }

        public void bind(Tab item) {
            this.item = item;

            // Tabs with isInitialized set act as dividers: only the separator shows, and the icon,
            // title and badge views are left as they were.
            if(item.isInitialized()) {
                separatorLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            } else {
                separatorLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

                // getLimit is used as a drawable resource id; 0 or less hides the small right icon
                // instead.
                if(this.item.getLimit() > 0) {
                    rightIcon.setImageResource(this.item.getLimit());
                    rightIconLayout.setVisibility(View.VISIBLE);
                } else {
                    rightIconLayout.setVisibility(View.GONE);
                }

                // getOffset is likewise a drawable id, for the big right icon. isLoading picks the
                // style colour over the light grey tint, and both cases tint so that a recycled
                // icon never keeps the other colour.
                if(this.item.getOffset() > 0) {
                    rightIconBig.setImageResource(this.item.getOffset());
                    if(this.item.isLoading()) {
                        Style appStyle = CGApplication.getInstance().getStyle();
                        ViewStyler.tintImages(Color.parseColor(appStyle.getColorBackground()), rightIconBig);
                    } else {
                        ViewStyler.tintImages(context.getResources().getColor(R.color.greysuperlight), rightIconBig);
                    }
                    rightIconBigLayout.setVisibility(View.VISIBLE);
                } else {
                    rightIconBigLayout.setVisibility(View.GONE);
                }

                // getIndex above 0 shows as the badge count, e.g. 3 shows "3", while 0 hides the
                // badge. Concatenating turns the int into a String, so setText shows the number
                // rather than looking it up as a resource id.
                if(this.item.getIndex() > 0) {
                    badgeText.setText("" + this.item.getIndex());
                    badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    badgeLayout.setVisibility(View.GONE);
                }

                // getId is a string resource id for the title and getTotal a drawable resource id
                // for the main icon.
                titleView.setText(context.getResources().getString(this.item.getId()));
                iconView.setImageResource(this.item.getTotal());
            }
        }

        @Override
        public void onClick(View view) {
            // Divider rows ignore taps; any other row runs its Tab's callback, which must be
            // non-null.
            if(!item.isInitialized()) {
                item.getCallback().onAction();
            }
        }
    }
}
