// Stand-in for the chat UI kit's conversation list screen (io.rong.imkit.fragment.ConversationListFragment): lists the
// connected user's conversations held by the RongIMClient stand-in, of the types named in the rong://.../conversationlist
// URI, and hands a click to RongIM's ConversationListBehaviorListener before opening the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ArrayAdapter<UIConversation> adapter;
    private final RongIMClient.OnReceiveMessageWrapperListener onReceive = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            refresh();
            return false;
        }
    };

    /** rong://<package>/conversationlist?<type name>=<aggregated>...: the types listed; null lists every type. */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation conversation = adapter.getItem(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(requireContext(), view, conversation)) {
                RongIM.getInstance().startConversation(requireContext(), conversation.getConversationType(),
                        conversation.getConversationTargetId(), conversation.getUIConversationTitle(), null);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            // With no listener, or one that returns false, the kit opens its own menu for the
            // conversation, such as pin or delete. Here nothing happens and the press is left
            // unconsumed.
            return listener != null && listener.onConversationLongClick(requireContext(), view, adapter.getItem(position));
        });
        return listView;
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

    private void refresh() {
        adapter.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                adapter.add(new UIConversation(conversation, RongIM.getInstance().getUserName(conversation.getTargetId())));
            }
        }
    }
}
