package com.dravito.fsrhilmkapp.viewmodel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.model.Message;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The discussion tab of one dream: the messages under Chats/<dreamId> between the dream's owner
 * and its interpreter, the same node InterpreterChat reads and writes. When the current user is
 * one of the two, a text box sends replies the way InterpreterChat does; anyone else only reads.
 * Arguments: interpreterFireBaseId, fireBaseId (the current user), userFireBaseId (the dream's
 * owner, when another user's dream is shown) and dreamId. Without arguments it shows nothing.
 */
public class ChatFragment extends Fragment {

    private String interpreterFireBaseId;
    private String currentUserFireBaseId;
    /**
     * The owner's id when given, else the current user's: only other users' dreams carry it.
     */
    private String dreamOwnerFireBaseId;
    private String dreamId;

    private RecyclerView recyclerView;
    private ArrayList<Message> list = new ArrayList<>();
    private MessageAdapterDone messageAdapterDone;
    private ValueEventListener chatListener;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            interpreterFireBaseId = getArguments().getString("interpreterFireBaseId");
            currentUserFireBaseId = getArguments().getString("fireBaseId");
            dreamId = getArguments().getString("dreamId");
            String userFireBaseId = getArguments().getString("userFireBaseId");
            dreamOwnerFireBaseId = userFireBaseId != null ? userFireBaseId : currentUserFireBaseId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView = view.findViewById(R.id.chat_fragment_recycle);
        View sendLayout = view.findViewById(R.id.chat_fragment_send_layout);
        final EditText messageEditText = view.findViewById(R.id.chat_fragment_edit_text);
        ImageView sendMessage = view.findViewById(R.id.chat_fragment_send);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // the newest messages are the visible ones
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // a dream without an interpreter yet has no discussion
        boolean hasChat = dreamId != null && dreamOwnerFireBaseId != null && interpreterFireBaseId != null;
        final boolean isParty = hasChat && currentUserFireBaseId != null
                && (currentUserFireBaseId.equals(dreamOwnerFireBaseId) || currentUserFireBaseId.equals(interpreterFireBaseId));
        // The adapter puts this id's messages on the left: the current user's when a party, as in
        // InterpreterChat, else the owner's.
        messageAdapterDone = new MessageAdapterDone(getContext(), list, isParty ? currentUserFireBaseId : dreamOwnerFireBaseId);
        recyclerView.setAdapter(messageAdapterDone);

        if (isParty) {
            // the other party receives the reply
            final String receiver = currentUserFireBaseId.equals(dreamOwnerFireBaseId) ? interpreterFireBaseId : dreamOwnerFireBaseId;
            sendLayout.setVisibility(View.VISIBLE);
            sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = messageEditText.getText().toString();
                    // Empty text is never sent, but the input box is cleared either way.
                    if (!text.trim().isEmpty()) {
                        sendMessage(currentUserFireBaseId, receiver, text);
                    }
                    messageEditText.setText("");
                }
            });
        } else {
            sendLayout.setVisibility(View.GONE);
        }

        if (hasChat)
            readMessage();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The players and the chat listener end with the view; a new view adds its own.
        messageAdapterDone.releasePlayer();
        if (chatListener != null)
            FirebaseDatabase.getInstance().getReference().child("Chats").child(dreamId).removeEventListener(chatListener);
    }

    /*
        Send a text message to firebase, as InterpreterChat does
    */
    private void sendMessage(String sender, String receiver, String text) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // Same date form as InterpreterChat: year-month-day, two spaces, 24-hour hour:minute.
        String currentDateAndTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date());
        Message chat = new Message(sender, receiver, text, currentDateAndTime);
        reference.child("Chats").child(dreamId).push().setValue(chat);
    }

    /*
        Read the dream's messages; the list is rebuilt on every change of the chat node until the
        view is destroyed
    */
    private void readMessage() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        reference.child("Chats").child(dreamId).addValueEventListener(chatListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                list.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Message chat = snapshot.getValue(Message.class);
                    // only messages exchanged between the owner and the interpreter, either way
                    if (chat != null && (dreamOwnerFireBaseId.equals(chat.getSender()) && interpreterFireBaseId.equals(chat.getReceiver())
                            || interpreterFireBaseId.equals(chat.getSender()) && dreamOwnerFireBaseId.equals(chat.getReceiver()))) {
                        list.add(chat);
                    }
                }
                messageAdapterDone.notifyDataSetChanged();
                recyclerView.scrollToPosition(list.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
