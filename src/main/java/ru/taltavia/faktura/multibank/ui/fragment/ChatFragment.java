/*
 * Shows the conversation with the bank as a list of two-line items above a one-line input with a
 * send button. The list lives in the messages field. It is restored from the saved state in
 * onCreate, shown when the view is built, and replaced whole by each server answer through
 * ChatListener and setMessages. The conversation is asked for once, with no text, when the screen
 * first opens. A typed message goes the same way, so every request, empty or not, ends with the
 * full list from the server. The list is saved with the instance state, so recreation shows it
 * again without a request.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ChatRequest;
import ru.taltavia.faktura.multibank.ui.adapter.TwoLineAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The chat with the bank (bottom bar before and after login, pushes "p_ch"): the messages of this
 * conversation and the field to write one. The bank keeps the conversation: a message is sent to
 * it and its answer, the whole conversation, is listed.
 */
public class ChatFragment extends BeforeLoginDataDroidFragment {
    /**
     * Bundle key under which the current list survives recreation.
     */
    private static final String MESSAGES = "chat_messages";
    private ArrayList<String> messages = new ArrayList<>();
    private TwoLineAdapter<String> adapter;
    private RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed because a saved state can exist without the list; in that case
        // the empty list set at construction stays.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(MESSAGES) != null) {
            messages = savedInstanceState.getStringArrayList(MESSAGES);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on a first start. After recreation the list restored in onCreate is shown and
        // no request goes out.
        if (savedInstanceState == null) {
            sendRequest(new ChatRequest(null).addListener(new ChatListener(this)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        list = new RecyclerView(getContext());
        list.setId(R.id.chat_messages);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each item holds a header line and the message text, split at the first newline. The text
        // becomes the title, the header becomes the subtitle, and there is no value column.
        adapter = new TwoLineAdapter<>(new TwoLineAdapter.Binder<String>() {
            @Override
            public CharSequence title(String item) {
                return item.substring(item.indexOf('\n') + 1);
            }

            @Override
            public CharSequence subtitle(String item) {
                return item.substring(0, item.indexOf('\n'));
            }

            @Override
            public CharSequence value(String item) {
                return null;
            }
        }, null);
        list.setAdapter(adapter);
        adapter.setItems(messages);
        // Height 0 with weight 1 lets the list take all the space the input row leaves.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        EditText input = new EditText(getContext());
        input.setId(R.id.chat_input);
        input.setHint(R.string.chat_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setSingleLine(true);
        Button send = new Button(getContext());
        send.setId(R.id.chat_send);
        send.setText(R.string.chat_send);
        send.setOnClickListener(v -> send(input));
        // The keyboard's send action does the same as the button. Returning true marks it handled;
        // other actions are left to the system.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send(input);
                return true;
            }
            return false;
        });
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        inputRow.addView(send);
        root.addView(inputRow);
        return root;
    }

    private void send(EditText input) {
        // Whitespace-only input counts as empty and sends nothing. The field is cleared as soon as
        // the request is queued, not when the answer arrives.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        sendRequest(new ChatRequest(text).addListener(new ChatListener(this)));
        input.setText(null);
        Analytics.logEvent("chat_message_sent");
    }

    /**
     * Replaces the list with the server's copy and scrolls to its last item, the newest message.
     */
    private void setMessages(ArrayList<String> messages) {
        this.messages = messages;
        adapter.setItems(messages);
        list.scrollToPosition(messages.size() - 1);
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(MESSAGES, messages);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.chat_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_chat", null);
    }

    private static class ChatListener extends OverContentRequestListener<ChatFragment> {

        ChatListener(ChatFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.setMessages(bundle.getStringArrayList(ChatRequest.MESSAGES));
        }
    }
}
