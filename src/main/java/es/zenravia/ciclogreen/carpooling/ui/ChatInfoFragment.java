/*
 * A one-to-one chat screen with a header for the other user, a paginated message list and an input
 * for sending. onCreateView resolves the other user's id from the user or chat argument and falls
 * back to the plain id argument. initData fills the header from the same objects and fetches the
 * profile only when neither was passed. fetchPage brings in pages that addMessages sorts by time,
 * splits with date headers and prepends to the shared messages list, while sent and received
 * messages are appended at the end by appendMessage. The inherited loading flag gates paging, and
 * after each fetch a three-second timer releases it.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ChatWs;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.Chat;
import es.zenravia.ciclogreen.carpooling.ChatMessage;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.user.UserChat;
import es.zenravia.ciclogreen.adapters.MessageAdapter;
import es.zenravia.ciclogreen.comparator.MessageTimeComparator;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatInfoFragment extends PaginatedListFragment {

    private static final String TAG = ChatInfoFragment.class.getSimpleName();

    ImageView userImage, sendImage;
    TextView nameText;
    LinearLayout backLayout, sendLayout;
    EditText messageInput;
    /**
     * Taken from the arguments; when set, its user takes priority over the user field for the
     * header, read marking and sending.
     */
    public Chat chat;
    /**
     * Replaced by the fetched profile when loadUser succeeds, and used as the sender of messages
     * pushed in through receiveMessage.
     */
    public BaseUser user;
    /**
     * Id of the other participant, used when requesting message pages and the profile.
     */
    public String userId;


    private MessageAdapter chatAdapter;
    /**
     * The adapter holds this same list; setupRecyclerView and resetPaging replace the list and the
     * adapter together so they stay paired.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * True until the first non-empty page arrives; only that page scrolls the list to the bottom.
     */
    private boolean firstLoad = true;
    

    /**
     * Tells the server the other user's messages are read and ignores the response. The chat's
     * user is used first, then the user field; if both are null, the resulting exception is
     * caught, logged and becomes an error result.
     */
    private void checkNewMessages(){
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    if(chat != null)
                        return ChatWs.setMessagesRead(chat.getUser().getUuid());
                    else
                        return ChatWs.setMessagesRead(user.getUuid());
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onError(Result result) {}

            @Override
            public void onFinished() {
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Sets loading for the duration of the send, so the scroll listener does not page at the same
     * time. On success the returned message is appended and the input cleared.
     */
    private void sendMessage(String message) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                loading = true;
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ChatWs.sendMessage(chat != null? chat.getUser().getUuid() : user.getUuid(), message);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.Logger.debug("AAAAA", "Deberia llegar el mensaje");
                appendMessage((ChatMessage) result.getValue());
                messageInput.setText("");
            }

            @Override
            public void onError(Result result) {
                // The input keeps the unsent text so it can be sent again.
                Toast.makeText(activity, R.string.ws_error_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                loading = false;
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Used only when neither a user nor a chat was passed. On success the profile becomes the user
     * field, so later received messages carry it as sender, and the header is filled from it.
     */
    private void loadUser(final String userId) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ChatWs.getChatUserProfile(userId);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                BaseUser user = (UserChat) result.getValue();
                ChatInfoFragment.this.user = user;
                showHeader(user.getFirstName(), user.getImage());
            }

            @Override
            public void onError(Result result) {}

            @Override
            public void onFinished() {
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    // Keeps paging blocked for a few seconds after a page was loaded
    private void startCooldown() {
        // Runs 3000 ms with 1000 ms ticks that do nothing; only onFinish matters, clearing the
        // loading flag that fetchPage's onFinished left set.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                loading = false;
            }
        }.start();
    }

    /**
     * Requests the current page for userId. Success and error both go to addMessages, which
     * ignores null or empty input, so a failed fetch changes nothing on screen.
     */
    @Override
    protected void fetchPage() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                loading = true;
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ChatWs.getChatMessages(userId, page);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                addMessages((List) result.getValue());
            }

            @Override
            public void onError(Result result) {
                addMessages(null);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                // Loading is set rather than cleared here, and hasMore is switched off, so paging
                // stays held until startCooldown's timer clears loading three seconds later.
                loading = true;
                hasMore = false;
                startCooldown();
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    private void showHeader(String userName, String userImageUrl) {
        nameText.setText(DrawableUtils.getStringOrDefault(activity, userName, ""));
        AvatarLoader.ImageLoader.loadDefaultUserImage(activity, userImage, userImageUrl);
    }

    public static ChatInfoFragment newInstance(BaseUser user, Chat chat, String userId) {
        ChatInfoFragment fragment = new ChatInfoFragment();
        Bundle args = new Bundle();
        args.putString("userIdParameter", userId);
        if (user != null)
            args.putParcelable("userParameter", user);
        if (chat != null)
            args.putParcelable("chatParameter", chat);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page counter advances only for a non-empty result, so an empty or failed fetch asks for
     * the same page next time.
     */
    private void addMessages(List<ChatMessage> newMessages) {
        if (newMessages == null || newMessages.isEmpty())
            return;
        page++;
        List<ChatMessage> list = new ArrayList<>();
        list.addAll(newMessages);
        // Example with three messages A and B on one day and C on the next: after sorting, the
        // output is [header, A, B, header, C], where each header is a ChatMessage built from the
        // timestamp of its day's first message.
        Collections.sort(list, new MessageTimeComparator());
        // Insert a date header item before the first message of each day
        List<ChatMessage> listWithDate = new ArrayList<>();
        // An empty string never equals a formatted date, so the first message of every page always
        // gets a header.
        String date = "";
        for(ChatMessage message: list){
            String dateMessage = DateUtils.formatMillis(message.getTimestamp(), "dd/MM/yyyy");
            if(!date.equals(dateMessage)){
                listWithDate.add(new ChatMessage(message.getTimestamp()));
                date = dateMessage;
            }
            listWithDate.add(message);
        }
        // New pages go in at index 0 because the scroll listener requests them when the user pulls
        // past the top of the list.
        messages.addAll(0, listWithDate);
        chatAdapter.setMessages(messages);
        chatAdapter.notifyDataSetChanged();
        if (firstLoad)
            recyclerView.smoothScrollToPosition(chatAdapter.getItemCount());
        firstLoad = false;
    }

    /**
     * With an empty list, a header and the message are added. Otherwise the day of the last item
     * is compared with the new message's day and a header is added only when they differ. The last
     * item may itself be a header, whose timestamp lies on its own day, so the comparison still
     * holds.
     */
    private void appendMessage(ChatMessage message) {
        if(messages== null || messages.isEmpty()){
            List<ChatMessage> messagesAux = new ArrayList<>();
            messagesAux.add(new ChatMessage(message.getTimestamp()));
            messagesAux.add(message);
            messages.addAll(messagesAux);
            chatAdapter.setMessages(messages);
            chatAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(chatAdapter.getItemCount());
        } else {
            ChatMessage lastMessage = messages.get(messages.size()-1);
            List<ChatMessage> messagesAux = new ArrayList<>();
            if(!DateUtils.formatMillis(lastMessage.getTimestamp(), "dd/MM/yyyy").equals(DateUtils.formatMillis(message.getTimestamp(), "dd/MM/yyyy"))){
                messagesAux.add(new ChatMessage(message.getTimestamp()));
            }
            messagesAux.add(message);
            messages.addAll(messagesAux);
            chatAdapter.setMessages(messages);
            chatAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(chatAdapter.getItemCount());
        }
    }

    @Override
    public void setupRecyclerView() {
        page = 1;
        hasMore = true;
        messages = new ArrayList<>();
        chatAdapter = new MessageAdapter(activity, messages);
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) is false only when the list is already at its top, and
                // dy < 0 means the user is scrolling upward, so older messages load only when
                // pulling past the top.
                if (!recyclerView.canScrollVertically(-1)&& dy < 0) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void resetPaging() {
        // Rebuilds the list and adapter only if setupRecyclerView has already created one, and
        // then lets the base class reset its paging state.
        if (chatAdapter != null) {
            messages = new ArrayList<>();
            chatAdapter = new MessageAdapter(activity, messages);
            recyclerView.setAdapter(chatAdapter);
            chatAdapter.notifyDataSetChanged();
        }
        super.resetPaging();
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. A null text is
     * ignored; otherwise the message is built with the user field as sender, the parsed time and
     * the read flag set, appended, and the server is told the messages are read.
     */
    public void receiveMessage(final String text, final String time){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (text != null) {
                    ChatMessage message = new ChatMessage();
                    message.setSender(user);
                    message.setTimestamp(DateUtils.parseTimestamp(time));
                    message.setText(text);
                    message.setRead(true);
                    appendMessage(message);
                    checkNewMessages();
                }
            }
        });
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        ViewStyler.tintImages(Color.parseColor(CGApplication.getInstance().getAppTheme().getPrimaryColor()), sendImage);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        userImage = (ImageView) view.findViewById(R.id.iv_user);
        sendLayout = (LinearLayout) view.findViewById(R.id.ly_send);
        sendImage = (ImageView) view.findViewById(R.id.iv_send);
        messageInput = (EditText) view.findViewById(R.id.et_message);
        backLayout = (LinearLayout) view.findViewById(R.id.ly_back);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        nameText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        messageInput.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        // The header prefers the chat's user, then the user field; only when both are missing is
        // the profile fetched with userId.
        if(chat != null)
            showHeader(chat.getUser().getFirstName(), chat.getUser().getImage());
        else if(user != null)
            showHeader(user.getFirstName(), user.getImage());
        else{
            loadUser(userId);
        }

        topBarListener.setTitle(getResources().getString(R.string.menu_carpooling), false);
        topBarListener.setBackVisible(false);

        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // Stacking from the end keeps a short conversation at the bottom, next to the input,
            // and matches the bottom-appended messages.
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageInput.getText().toString();
                // Empty input sends nothing, but the keyboard is hidden either way.
                if(!message.isEmpty())
                    sendMessage(message);
                activity.hideKeyboard();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_chat_info, container, false);
        Bundle args = getArguments();
        if (args != null) {
            user = args.getParcelable("userParameter");
            chat = args.getParcelable("chatParameter");
            userId = args.getString("userIdParameter");
            // A passed user wins over a passed chat; the raw "userIdParameter" value is kept only
            // when neither object was passed.
            if(user != null)
                userId = user.getUuid();
            else if(chat != null)
                userId = chat.getUser().getUuid();
        }
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.chats), false);
        topBarListener.setBackVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getAnalytics().logScreen("CarPooling_ChatsInfo");
        // Runs on every start, so each time the screen becomes visible the conversation is marked
        // read.
        checkNewMessages();
    }

    @Override
    public void loadData(){
        super.loadData();
        applyStyles();
    }

}
