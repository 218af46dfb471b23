package es.zenravia.ciclogreen.adapters;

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
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddressListFragment;
import es.zenravia.ciclogreen.helpers.AddressIconUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Adapter class for {@link RecyclerView} that shows the carpooling address list.
 */
public class CarpoolingAddressAdapter  extends RecyclerView.Adapter<CarpoolingAddressAdapter.CarpoolingAddressViewHolder> {
    /**
     * The fragment acts as presenter and receives the open and delete actions for each row.
     */
    private BaseActivity activity;
    private CarpoolingAddressListFragment presenter;

    /**
     * Held by reference; setAddresses replaces it without notifying the RecyclerView.
     */
    private List<AddressLocation> addresses;

    public CarpoolingAddressAdapter(BaseActivity activity, CarpoolingAddressListFragment frg, List<AddressLocation> addresses) {
        this.activity = activity;
        this.presenter = frg;
        this.addresses = addresses;
    }


    /**
     * It indicates that the RecyclerView needs a new view for an element. The ViewHolder stores
     * a view that will be linked to an data item in the method "onBindView".
     * @param parent view that will be parent item
     * @param viewType integer value to identify the type of view, if there are several view types available in the RecyclerView
     * @return the new viewHolder
     */
    @Override
    public CarpoolingAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.item_carpooling_address;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        return new CarpoolingAddressViewHolder(view, activity, presenter);
    }

    /**
     * Method to display data
     * @param holder viewHolder that encapsulates the view
     * @param position position of the item in the array of data items
     */
    @Override
    public void onBindViewHolder(CarpoolingAddressViewHolder holder, int position) {
        holder.bind(addresses.get(position));
    }

    /**
     * The caller has to call notifyDataSetChanged or a similar method after this so the rows
     * update.
     */
    public void setAddresses(List<AddressLocation> addresses) {
        this.addresses = addresses;
    }

    /**
     * Row listeners are attached once in the constructor and read the address field when clicked,
     * so they always act on the current bind.
     */
    static class CarpoolingAddressViewHolder extends RecyclerView.ViewHolder {
        private BaseActivity activity;
        private CarpoolingAddressListFragment presenter;

        // Current data item
        private AddressLocation address;

        // Layout
        private ImageView iconView;
        private TextView nameView;
        private TextView addressView;
        private LinearLayout addAddressLayout;
        private TextView addAddressLabel;

        private LinearLayout deleteLayout;
        private LinearLayout editLayout;
        private ImageView editIcon;

        /**
         * Class constructor that accept the view to be used as viewHolder
         * @param addressView the view of viewHolder
         * @param activity activity that hosts the list
         * @param fragment fragment that handles the row actions
         */
        public CarpoolingAddressViewHolder(View addressView, BaseActivity activity, CarpoolingAddressListFragment fragment) {
            // The holder's view field is named addressView and so is the constructor parameter;
            // this.addressView refers to the TextView.
            super(addressView);

            this.activity = activity;
            this.presenter = fragment;

            // Layout views
            LinearLayout userContainer = addressView.findViewById(R.id.ly_user_content);

            iconView = addressView.findViewById(R.id.iv_icon);
            nameView = addressView.findViewById(R.id.tv_name);
            this.addressView = addressView.findViewById(R.id.tv_address);
            addAddressLayout = addressView.findViewById(R.id.ly_add_address);
            addAddressLabel = addressView.findViewById(R.id.lbl_add_address);

            deleteLayout = addressView.findViewById(R.id.btn_delete);
            editLayout = addressView.findViewById(R.id.btn_edit);
            editIcon = addressView.findViewById(R.id.iv_edit);

            applyFonts();
            applyColors();
            setupClicks();
        }

        /**
         * Method that applies the style (colors) to the elements of the view
         */
        private void applyColors() {
            int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
            ViewStyler.tintImages(primaryColor, editIcon);
        }

        /**
         * Method that applies the style (font) to the elements of the view
         */
        private void applyFonts() {
            // Apply fonts
            nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            addressView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            addAddressLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        /**
         * Configure listeners of layout clicks
         */
        private void setupClicks() {
            // The add prompt and the edit button both open the address info screen for the same
            // address.
            addAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openAddressInfo(address);
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.confirmDeleteAddress(address);
                }
            });

            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openAddressInfo(address);
                }
            });
        }

        /**
         * Assign data to the viewHolder
         * @param data address data to bind in layout
         */
        public void bind(AddressLocation data) {
            // This has to be set before any click can happen, because the listeners read this
            // field.
            this.address = data;

            nameView.setText(data.getName());
            addressView.setText(data.getAddress());

            // Depending on if address is empty, display a different view (add address in to display OR address)
            if (data.getAddress().isEmpty()) {
                addAddressLayout.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.GONE);
            } else {
                addAddressLayout.setVisibility(View.GONE);
                addressView.setVisibility(View.VISIBLE);
            }

            // Set icon
            int icon = AddressIconUtils.getAddressIcon(data.getIcon());
            iconView.setImageResource(icon);

            // Hide the delete button for predefined addresses
            boolean enabledDeleteButton = !AddressIconUtils.isPredefinedAddress(data.getIcon());
            // Predefined addresses can be edited but never deleted.
            deleteLayout.setVisibility(enabledDeleteButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
