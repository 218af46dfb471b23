/*
 * Lists companies a user can register with, showing each company's name and logo. Each holder
 * keeps the CompanyListFragment it was created with. On a tap it hands the bound company to that
 * fragment's openCompany method, so the fragment decides what opening a company does.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.registercompany.CompanyListFragment;

import java.util.List;

public class CompanySaasAdapter extends
    RecyclerView.Adapter<CompanySaasAdapter.CompanySaasViewHolder> {

    private List<CompanyToRegister> companies;
    /**
     * Used for the name font and as the context for logo loading.
     */
    private Activity activity;

    //used to communicate with the fragment
    private CompanyListFragment listener;

    public CompanySaasAdapter(Activity a, CompanyListFragment l,
                              List<CompanyToRegister> c) {
        activity = a;
        listener = l;
        companies = c;
    }

    @Override
    public void onBindViewHolder(CompanySaasViewHolder holder, int pos) {
        holder.bind(companies.get(pos));
    }

    @Override
    public CompanySaasViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_companysaas_register, parent, false);

        return new CompanySaasViewHolder(v, activity, listener);
    }

    /**
     * Swaps the list reference only; rows change after a notify call on this adapter.
     */
    public void updateCompanies(List<CompanyToRegister> c) {
        companies = c;
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    public static class CompanySaasViewHolder extends
            RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private ImageView logo;

        private CompanyToRegister company;
        private Activity activity;

        private CompanyListFragment listener;



        public CompanySaasViewHolder(View v, Activity a, CompanyListFragment l) {
            super(v);
            activity = a;
            listener = l;
            nameText = v.findViewById(R.id.tv_name);
            logo = v.findViewById(R.id.iv_company);

            // The font doesn't depend on the item, so it is set once per holder rather than on
            // every bind.
            applyFont();
            v.setOnClickListener(this);
        }

        private void applyFont() {
            nameText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-SEMIBOLD.TTF",
                    activity.getApplicationContext()));
        }

        public void bind(CompanyToRegister c) {
            company = c;
            nameText.setText(c.getName());
            // ImageLoader receives the activity, the logo view and the company's logo value.
            ImageLoader.loadDefaultCompanyImage(activity, logo, company.getLogo());
        }

        @Override
        public void onClick(View v) {
            // company is null until bind runs; after that it is the item this row currently shows.
            listener.openCompany(company);
        }
    }

}
