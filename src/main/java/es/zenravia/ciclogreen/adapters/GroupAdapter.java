/*
 * Lists the members of a group in a RecyclerView, showing each member's formatted display name,
 * avatar and an administrator tag. The adapter tells each bind whether its row is the last one, so
 * the separator can be hidden there. Tapping a row builds a minimal BaseUser from the member's
 * uuid, first name and image. It then starts the user social fragment screen through
 * FragmentNavigator, passing that user as an intent extra. setItems swaps the backing list.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.GroupMember;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.imageloading.ImageLoader;

import java.util.List;

/**
 * Adapter para el listado de usuarios pertenecientes a un grupo
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupMemberHolder>{

    /**
     * Backing list; setItems replaces it, and getItemCount reads its current size.
     */
    private List<GroupMember> members;

    private Activity activity;

    public GroupAdapter(Activity activity, List<GroupMember> members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public void onBindViewHolder(GroupMemberHolder holder, int position) {
        GroupMember item = members.get(position);
        // lastItem is computed against the current size; e.g. with 4 members only position 3 gets
        // true and hides its separator.
        holder.bind(item, position == members.size() -1);
    }

    @Override
    public GroupMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
        view.getContext();
        return new GroupMemberHolder(view, activity);
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new list once one of its notify methods
     * is called.
     */
    public void setItems(List<GroupMember> members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class GroupMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by bind and read by onClick; the RecyclerView shows only bound holders, so it is set
         * before any tap.
         */
        private GroupMember member;

        private TextView nameView;
        private TextView administratorView;
        private CircleImageView avatarView;
        private LinearLayout administratorLayout;
        private LinearLayout actionLayout;
        private LinearLayout separatorLayout;

        private Activity activity;

        public GroupMemberHolder(View itemView, Activity activity) {
            super(itemView);

            this.activity = activity;

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            administratorView = (TextView) itemView.findViewById(R.id.tv_administrator);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_user);
            administratorLayout = (LinearLayout) itemView.findViewById(R.id.ly_administrator);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.ly_action);
            separatorLayout = (LinearLayout) itemView.findViewById(R.id.ly_separator);

            applyFonts();
            setListeners();

            // The holder itself handles row taps, opening the profile of the member it last bound.
            itemView.setOnClickListener(this);
        }

        private void applyFonts() {
            nameView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            administratorView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        private void setListeners() {
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        public void bind(GroupMember member, boolean lastItem) {
            this.member = member;
            String fullName = member.getDisplayName(activity);
            nameView.setText(DrawableUtils.formatName(fullName));

            ImageLoader.loadDefaultUserImage(activity, avatarView, this.member.getImage());

            // Visibility is set in both branches because a recycled holder may come from an
            // administrator's row.
            if(member.isAdministrator()) {
                administratorLayout.setVisibility(View.VISIBLE);
            } else {
                administratorLayout.setVisibility(View.GONE);
            }

            separatorLayout.setVisibility(lastItem ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // Only the uuid, first name and image are copied into the BaseUser; no other fields
            // are set here.
            BaseUser user = new BaseUser();
            user.setUuid(member.getUuid());
            user.setFirstName(member.getFirstName());
            user.setImage(member.getImage());

            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_USER_SOCIAL");
            // The BaseUser goes in as an intent extra, so it has to match one of putExtra's
            // Serializable or Parcelable overloads.
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", user);
            activity.startActivity(intent);
        }
    }
}
