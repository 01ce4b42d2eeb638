/*
 * Keeps chat messages in arrival order and binds each to a single TextView row, building a fresh
 * spannable line on every bind.
 */
package com.duowan.golive.floating.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.data.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat window's lines, each "name: message" with the name in the sender's colour. The caller notifies the
 * list of what it adds.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageHolder> {
    private final Context context;
    /**
     * Only ever appended to; positions index this list, so a newly added message takes the last
     * position.
     */
    private final List<ChatMessage> messages = new ArrayList<>();

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(ChatMessage chatMessage) {
        messages.add(chatMessage);
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated row's root must be a TextView, because bind casts itemView to one.
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatMessage chatMessage = messages.get(position);
        // Empty or null colours fall back to blue_700; a non-empty value that Color.parseColor
        // cannot read throws IllegalArgumentException.
        SpannableStringBuilder text = new SpannableStringBuilder(chatMessage.getName());
        // Users who never chose a colour have none.
        int color = TextUtils.isEmpty(chatMessage.getColor()) ? ContextCompat.getColor(context, R.color.blue_700) : Color.parseColor(chatMessage.getColor());
        // The span is set while the builder holds only the name, and exclusive bounds keep
        // appended text out of it: "Ann" and "hi" give "Ann: hi" with colour on characters 0 to 3.
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(": ").append(chatMessage.getMessage());
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        MessageHolder(View itemView) {
            super(itemView);
        }
    }
}
