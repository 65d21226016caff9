/*
 * Shows chat messages in a RecyclerView, one row per message, in the order they were added.
 * Callers append messages through addMessage, which redraws the whole list. onBindViewHolder then
 * uses the left half of the row layout for received messages and the right half for any other
 * direction, and fills in only text messages. The avatar comes from messageAvatarUrl, which falls
 * back from the message's own extra to the sender's profile extra and then to a fixed default
 * image. ChatViewHolder looks up each row's views once, and they are reused when rows are
 * recycled.
 */
package io.dalnenex.uniplugin_im.live.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import io.dalnenex.uniplugin_im.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ChatViewHolder> {

    /**
     * Messages in display order. Only addMessage writes to it, and nothing in this adapter removes
     * entries.
     */
    private final List<Message> list = new ArrayList<>();
    private long roomId;

    public ConversationAdapter(long roomId) {
        this.roomId = roomId;
    }

    /**
     * 添加一条新的数据
     */
    public void addMessage(Message message) {
        // Appended at the end, so the newest message is always the last row.
        list.add(message);
        // notifyDataSetChanged makes RecyclerView rebind every visible row, so the new row appears
        // without the caller tracking its index.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        // A null entry is skipped without touching any of the holder's views.
        if (list.get(position) == null) {
            return;
        }
        Message message = list.get(position);
        // Only MessageDirect.receive goes to the left half. Every other direction, including
        // messages sent from this device, uses the right half.
        if (message.getDirect() == MessageDirect.receive) {
            // 对方发送的消息
            holder.rightGroup.setVisibility(View.GONE);
            // Both groups are set on every bind because holders are recycled, so the side from an
            // earlier row must be hidden again. Only text messages show and fill in the avatar,
            // name, content and time, so a recycled row shows no earlier message.
            holder.leftGroup.setVisibility(message.getContent() instanceof TextContent ? View.VISIBLE : View.GONE);
            // Non-text messages stop here, with their half hidden by the visibility set just
            // above.
            if (message.getContent() instanceof TextContent) {
                UserInfo info = message.getFromUser();
                // The cast to TextContent below depends on the instanceof check above it.
                String avatar = messageAvatarUrl(message, info);
                holder.sivLeftAvatar.setImageURI(avatar);
                holder.tvLeftName.setText(info.getNickname());
                holder.tvLeftContent.setText(((TextContent) message.getContent()).getText());
                // The creation time in milliseconds is formatted with the pattern HH:mm:ss, so
                // only the time of day is shown, not the date.
                holder.tvLeftTime.setText(TimeUtils.millis2String(message.getCreateTime(), "HH:mm:ss"));
            }
        } else {
            // 自己发送的消息
            holder.rightGroup.setVisibility(message.getContent() instanceof TextContent ? View.VISIBLE : View.GONE);
            holder.leftGroup.setVisibility(View.GONE);
            // Same filling as the left half, but into the right-half views.
            if (message.getContent() instanceof TextContent) {
                UserInfo info = message.getFromUser();
                String avatar = messageAvatarUrl(message, info);
                holder.sivRightAvatar.setImageURI(avatar);
                holder.tvRightName.setText(info.getNickname());
                holder.tvRightContent.setText(((TextContent) message.getContent()).getText());
                holder.tvRightTime.setText(TimeUtils.millis2String(message.getCreateTime(), "HH:mm:ss"));
            }
        }
    }

    /**
     * Picks the avatar URL in a fixed order: the message content's "avatar" extra, then the
     * sender's "avatar" extra, then a built-in default. For example, a message with no extra, from
     * a user whose profile extra holds a URL, yields that profile URL. The result is never empty.
     */
    private String messageAvatarUrl(Message message, UserInfo info) {
        String avatar = "";
        if (!TextUtils.isEmpty(message.getContent().getStringExtra("avatar"))) {
            // 首先获取消息头像，其次获取用户信息中的头像
            avatar = message.getContent().getStringExtra("avatar");
        } else if (!TextUtils.isEmpty(info.getExtra("avatar"))) {
            avatar = info.getExtra("avatar");
        }
        // TextUtils.isEmpty is true for both null and a zero-length string, so either case gets
        // the default.
        if (TextUtils.isEmpty(avatar)) {
            // 都获取不到则使用默认头像，杜绝头像为空的情况
            avatar = "http://img.example/memberImg/avatar.png";
        }
        return avatar;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two mirrored halves of one row. leftGroup and rightGroup are ConstraintLayout
     * Groups, so setting a Group's visibility changes every view it references in the layout.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sivLeftAvatar;
        private TextView tvLeftName;
        private TextView tvLeftTime;
        private TextView tvLeftContent;

        private Group leftGroup;
        private Group rightGroup;

        private SimpleDraweeView sivRightAvatar;
        private TextView tvRightName;
        private TextView tvRightTime;
        private TextView tvRightContent;

        /**
         * Each view is looked up once per holder, so binding does not repeat findViewById every
         * time a row scrolls into view.
         */
        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            sivLeftAvatar = itemView.findViewById(R.id.sivLeftAvatar);
            tvLeftName = itemView.findViewById(R.id.tvLeftName);
            tvLeftTime = itemView.findViewById(R.id.tvLeftSentTime);
            tvLeftContent = itemView.findViewById(R.id.tvLeftMsgContent);
            leftGroup = itemView.findViewById(R.id.groupLeft);
            rightGroup = itemView.findViewById(R.id.groupRight);
            sivRightAvatar = itemView.findViewById(R.id.sivRightAvatar);
            tvRightName = itemView.findViewById(R.id.tvRightName);
            tvRightTime = itemView.findViewById(R.id.tvRightSentTime);
            tvRightContent = itemView.findViewById(R.id.tvRightMsgContent);
        }
    }
}
