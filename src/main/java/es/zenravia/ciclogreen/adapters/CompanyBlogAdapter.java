/*
 * Lists company blog posts with a title, an edit-date label, an image, and a separator between
 * rows. onBindViewHolder tells each holder whether it is the last row, so the separator is hidden
 * there. Each bind restyles the row from the post's visible flag. A tap opens the blog item screen
 * through FragmentNavigator with the post attached.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;

import java.util.List;

public class CompanyBlogAdapter extends
    RecyclerView.Adapter<CompanyBlogAdapter.CompanyBlogViewHolder> {

    private List<CompanySaasBlog> blogs;
    /**
     * Holders use it for font loading, image loading, theme boxes and starting the detail screen.
     */
    private Activity activity;

    public CompanyBlogAdapter(Activity a, List<CompanySaasBlog> b) {
        activity = a;
        blogs = b;
    }

    @Override
    public void onBindViewHolder(CompanyBlogViewHolder holder, int pos) {
        // With 3 posts, only position 2 gets true and hides its separator.
        holder.bind(blogs.get(pos), pos == (blogs.size() - 1));
    }

    @Override
    public CompanyBlogViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Context context;
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.item_company_blog, parent, false);
        context = v.getContext();

        return new CompanyBlogViewHolder(v, activity);
    }

    /**
     * Replaces the list reference only. Rows change after a notify call, and isLastItem is worked
     * out from the new size on the next bind.
     */
    public void updateBlogs(List<CompanySaasBlog> b) {
        blogs = b;
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    public static class CompanyBlogViewHolder extends
            RecyclerView.ViewHolder implements View.OnClickListener {
        private Activity activity;
        private PorterShapeImageView image;
        private TextView titleText, dateText;
        /**
         * Set in bind and read by applyTheme and onClick, so both depend on a prior bind.
         */
        private CompanySaasBlog blog;
        private LinearLayout background, separator;

        public CompanyBlogViewHolder(View v, Activity a) {
            super(v);
            activity = a;
            titleText = v.findViewById(R.id.tv_title);
            dateText = v.findViewById(R.id.tv_date);
            image = v.findViewById(R.id.iv_image);
            background = v.findViewById(R.id.ly_background);
            separator = v.findViewById(R.id.ly_separator);

            applyFonts();
            v.setOnClickListener(this);
        }

        private void applyTheme() {
            int theme = Color.parseColor(CGApplication.getInstance().getAppTheme().getMainColor());

            // Posts whose visible flag is false get the theme stroke box. Visible ones have their
            // background cleared, which also removes a box left on a recycled row.
            if (!blog.isVisible())
                ViewStyler.applyThemeStrokeBox(activity, background);
            else
                background.setBackground(null);

            // Only the date takes the theme colour; the title keeps its layout colour.
            ViewStyler.tintTexts(theme, dateText);
        }

        private void applyFonts() {
            dateText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-SEMIBOLD.TTF",
                    activity.getApplicationContext()));
        }

        public void bind(CompanySaasBlog b, boolean isLastItem) {
            blog = b;
            titleText.setText(blog.getTitle());
            // DateUtils turns the post's editedAt value into a label, with the activity as its
            // context.
            dateText.setText(DateUtils.getRelativeDateLabel(
                    blog.getEditedAt(), activity));
            // ImageLoader receives the activity, the image view and the post's image value.
            ImageLoader.loadDefaultNewsImage(activity, image, blog.getImage());

            if (!blog.isVisible()) {
                titleText.setTypeface(TypefaceCache.loadTypeface(
                        "fonts/Poppins/POPPINS-SEMIBOLD.TTF",
                        activity.getApplicationContext()));
            } else
                titleText.setTypeface(TypefaceCache.loadTypeface(
                        "fonts/Poppins/POPPINS-SEMIBOLD.TTF",
                        activity.getApplicationContext()));

            // GONE removes the separator's space on the last row, and other rows show it again
            // after recycling.
            separator.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

            // Runs last because applyTheme reads the visible flag of the blog just assigned.
            applyTheme();
        }

        @Override
        public void onClick(View v) {
            Intent intent = FragmentNavigator.createFragmentIntent(
                    activity, "FRAGMENT_TYPE_COMPANY_BLOG_ITEM");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", blog);
            activity.startActivity(intent);
        }
    }

}
