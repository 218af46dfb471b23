/*
 * Shows the messages of one chat in a RecyclerView, one row per ChatMessage. Each row from
 * item_chat_message holds three sections: a date title, an outgoing bubble and an incoming bubble.
 * bind hides all three and then shows exactly one of them. A local message gets the date title, a
 * message whose sender uuid matches the logged user gets the outgoing bubble, and any other
 * message gets the incoming bubble. The logged user is read once when the adapter is built and is
 * shared with every holder, while fonts and theme colours are applied once per holder when it is
 * created.
 */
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
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * Read by index, so the order of this list is the order on screen.
     */
    private List<ChatMessage> messages;
    private BaseActivity activity;
    /**
     * Captured once in the constructor, so a change of logged user later is not seen by this
     * adapter.
     */
    private User session;


    public MessageAdapter(BaseActivity a, List<ChatMessage> messages) {
        super();
        this.activity = a;
        this.messages = messages;
        session = CGApplication.getInstance().getUser();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        ChatMessage message = messages.get(i);
        viewHolder.bind(message);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_message, viewGroup, false);
        v.getContext();
        MessageViewHolder viewHolder = new MessageViewHolder(v, activity, session);
        return viewHolder;
    }

    /**
     * Only swaps the list reference and does not notify RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        private ChatMessage message;

        private BaseActivity activity;
        private User session;

        private LinearLayout titleLayout;
        private TextView dateText;

        private LinearLayout senderLayout;
        private TextView senderMessageText;
        private TextView senderDateText;
        private ImageView senderReadIcon;

        private LinearLayout receiverLayout;
        private LinearLayout receiverBackground;
        private TextView receiverMessageText;
        private TextView receiverDateText;
        private ImageView receiverReadIcon;

        public MessageViewHolder(View view, BaseActivity a, User session) {
            super(view);
            this.activity = a;
            this.session = session;

            titleLayout = view.findViewById(R.id.ly_title);
            dateText = view.findViewById(R.id.tv_date);
            senderLayout = view.findViewById(R.id.ly_message_sender);
            receiverLayout = view.findViewById(R.id.ly_message_receiver);

            LinearLayout senderBackground = view.findViewById(R.id.bg_message_receiver);
            senderMessageText = view.findViewById(R.id.tv_message_sender);
            senderDateText = view.findViewById(R.id.tv_date_sender);
            senderReadIcon = view.findViewById(R.id.iv_read_sender);

            receiverBackground = view.findViewById(R.id.bg_message_sender);
            receiverMessageText = view.findViewById(R.id.tv_message_receiver);
            receiverDateText = view.findViewById(R.id.tv_date_receiver);
            receiverReadIcon = view.findViewById(R.id.iv_read_receiver);

            this.initFonts();
            this.initColors();
        }

        /**
         * Runs once per holder. Color.parseColor throws IllegalArgumentException if the style's
         * primary colour string cannot be parsed, and holders created before a style change keep
         * the old colours.
         */
        private void initColors() {
            int color = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
            ViewStyler.applyThemeFill(receiverBackground);
            ViewStyler.tintImages(color, receiverReadIcon);
        }

        /**
         * All four bubble text views use the same regular font, loaded through TypefaceCache with
         * the application context.
         */
        private void initFonts() {
            senderMessageText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            senderDateText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            receiverMessageText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            receiverDateText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        }

        public void bind(ChatMessage message) {
            this.message = message;

            // All sections are hidden first so that a recycled row never shows a section left over
            // from its previous message.
            titleLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.GONE);
            receiverLayout.setVisibility(View.GONE);

            // The local check comes before the sender check, so title rows need no sender. They
            // show only the day of their timestamp in dd/MM/yyyy form.
            if (message.isLocal()) {
                // Is title message
                titleLayout.setVisibility(View.VISIBLE);
                dateText.setText(DateUtils.formatMillis(this.message.getTimestamp(), "dd/MM/yyyy"));
            } else if (message.getSender().getUuid().equals(session.getUuid())) {
                // Message is from logged user
                senderLayout.setVisibility(View.VISIBLE);
                senderReadIcon.setVisibility(View.VISIBLE);
                senderMessageText.setText(this.message.getText());
                senderDateText.setText(DateUtils.formatMillis(this.message.getTimestamp(), "HH:mm"));
                // Only outgoing messages set a read or unread tick, and the incoming branch sets
                // no read icon.
                if (message.isRead()) {
                    senderReadIcon.setImageResource(R.drawable.ic_stick_read);
                } else {
                    senderReadIcon.setImageResource(R.drawable.ic_stick_unread);
                }
            } else {
                // Message is received
                receiverLayout.setVisibility(View.VISIBLE);
                receiverMessageText.setText(this.message.getText());
                // HH:mm gives 24-hour time, for example a message at half past two in the
                // afternoon shows as 14:30.
                receiverDateText.setText(DateUtils.formatMillis(this.message.getTimestamp(), "HH:mm"));
            }
        }
    }

}
