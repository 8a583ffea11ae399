// Stand-in for the chat UI kit's conversation screen (io.rong.imkit.fragment.ConversationFragment), hosted by the
// app's love.ConversationActivity: reads the conversation from the activity's rong://<package>/conversation/<type>
// ?targetId=...&title=... URI, lists its messages from the RongIMClient stand-in (both sides) and sends typed text
// into it. Opening it marks the conversation read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private String title;
    private ArrayAdapter<String> adapter;
    private final RongIMClient.OnReceiveMessageWrapperListener onReceive = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            refresh();
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        title = uri.getQueryParameter("title");

        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            // The kit sends asynchronously and marks a failed send on the message itself. Here a
            // null from RongIMClient means nothing was sent, and only a toast says so.
            if (RongIMClient.getInstance().sendMessage(type, targetId, text) == null) {
                Toast.makeText(context, "聊天未连接", Toast.LENGTH_SHORT).show();
            } else {
                input.setText("");
                refresh();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addOnReceiveMessageListener(onReceive);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.removeOnReceiveMessageListener(onReceive);
    }

    /** Redraws the messages; called only while shown, so they are all read. */
    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(type, targetId);
        adapter.clear();
        for (Message message : client.getHistoryMessages(type, targetId)) {
            String sender = message.getSenderUserId();
            String name = sender.equals(targetId) && title != null && !title.isEmpty() ? title : RongIM.getInstance().getUserName(sender);
            // Each message is one plain text row here, whereas the kit draws bubbles with the
            // sender's portrait.
            adapter.add(name + "：" + message.getContent());
        }
    }
}
