/*
 * Shows a list of chat conversations in a RecyclerView, one row per Chat, inflated from item_chat.
 * Each row shows the other user's name, avatar, last message text and a relative date. Tapping a
 * row opens the chat-message screen for that conversation. The adapter only reads its list by
 * position, and each holder keeps the Chat it last bound so that a click acts on the row currently
 * on screen.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.carpooling.Chat;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    /**
     * Read by position in onBindViewHolder and sized in getItemCount, so list order is display
     * order, and a null list throws as soon as RecyclerView asks for the count.
     */
    private List<Chat> conversations;
    /**
     * Handed to every holder for fonts, image loading, date labels and starting the chat screen.
     */
    private Activity activity;


    public ConversationAdapter(Activity a, List<Chat> conversations) {
        super();
        this.conversations = conversations;
        this.activity = a;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder viewHolder, int i) {
        Chat conversation = conversations.get(i);
        viewHolder.bind(conversation);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still gives the row its layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat, viewGroup, false);
        v.getContext();
        ConversationViewHolder viewHolder = new ConversationViewHolder(v, activity);
        return viewHolder;
    }

    /**
     * Only swaps the list reference and does not notify RecyclerView, so the caller must issue a
     * notify call for the change to appear.
     */
    public void setConversations(List<Chat> conversations) {
        this.conversations = conversations;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    static class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Replaced on every bind because holders are recycled, and onClick reads it to know which
         * chat was tapped.
         */
        private Chat conversation;

        private ImageView avatar;
        private TextView nameText;
        private TextView messageText;
        private TextView dateText;
        private LinearLayout unreadLayout;
        private TextView unreadCountText;

        private Activity activity;

        /**
         * Views are looked up once per holder, and the holder itself listens for clicks on the
         * whole row.
         */
        public ConversationViewHolder(View view, Activity a) {
            super(view);
            this.activity = a;

            avatar = view.findViewById(R.id.iv_user);
            nameText = view.findViewById(R.id.tv_name);
            dateText = view.findViewById(R.id.tv_date);
            messageText = view.findViewById(R.id.tv_message);
            unreadCountText = view.findViewById(R.id.tv_messagesunread);
            unreadLayout = view.findViewById(R.id.rl_messagesunread);

            this.initFonts();

            view.setOnClickListener(this);
        }

        private void initFonts() {
            nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            messageText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            unreadCountText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        public void bind(Chat conversation) {
            this.conversation = conversation;

            // The name comes from the user's first name only, with an empty string as the second
            // argument.
            nameText.setText(DrawableUtils.getDisplayName(activity, this.conversation.getUser().getFirstName(), ""));
            ImageLoader.loadDefaultUserImage(activity, avatar, this.conversation.getUser().getImage());

            // Set conversation texts
            if (this.conversation.getText() != null) {
                messageText.setText(this.conversation.getText());
            } else {
                // Cleared explicitly so that a recycled row does not keep the previous
                // conversation's message.
                messageText.setText("");
            }

            if (this.conversation.getTimestamp() != null) {
                dateText.setText(DateUtils.getRelativeTimeLabel(this.conversation.getTimestamp().getTime(), activity));
                // Made visible again because a recycled row may have hidden it when it last showed
                // a chat without a timestamp.
                dateText.setVisibility(View.VISIBLE);
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Unread counter is always hidden
            unreadLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Both the chat's user and the chat itself go into the intent as extras, so both must
            // be types that Intent extras accept.
            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CHAT_MESSAGE");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", this.conversation.getUser());
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_CHAT", this.conversation);
            activity.startActivity(intent);
        }

    }

}
