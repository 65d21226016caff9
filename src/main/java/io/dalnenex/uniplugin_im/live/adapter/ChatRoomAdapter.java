/*
 * Shows JPush IM chat-room messages in a RecyclerView. Adapter position 0 always shows a fixed
 * notice banner, whatever message is at index 0. Every other position is typed by its content:
 * TextContent rows get the sender's name, text and avatar, and all other rows use the notification
 * layout. getItemViewType, onCreateViewHolder and onBindViewHolder share the integer type codes.
 * Messages are only appended, in bulk through addData or one at a time through addMsg, and clicks
 * on text rows go to an optional OnItemClickListener.
 */
package io.dalnenex.uniplugin_im.live.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import io.dalnenex.uniplugin_im.im.NotificationContent;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class ChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TOP, NOTICE and DEFAULT all inflate the notification layout; only TEXT gets its own layout.
     */
    private final int VIEW_TYPE_TEXT = 0x01;
    private final int VIEW_TYPE_DEFAULT = 0x00;
    private final int VIEW_TYPE_NOTICE = 0x02;
    private final int VIEW_TYPE_TOP = 0x03;

    private final List<Message> msgList = new ArrayList<>();
    private OnItemClickListener onClickListener;
    /**
     * Applied only to the banner's content when it binds. The setter does not notify, so the
     * change shows on the next rebind of position 0.
     */
    private int viewTypeTopVisibility = View.GONE;

    public void setViewTypeTopVisibility(int visible){
        this.viewTypeTopVisibility = visible;
    }

    public void addData(List<Message> data){
        msgList.addAll(data);
        notifyDataSetChanged();
    }
    public void addMsg(Message message){
        msgList.add(message);
        // With 5 messages, the new one lands at index 5 and only that row is announced as
        // inserted.
        notifyItemInserted(getItemCount()-1);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEW_TYPE_TEXT:
                return new TxtViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_txt_msg, parent,false));
            case VIEW_TYPE_TOP:
            case VIEW_TYPE_NOTICE:
                 return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_notification_msg, parent,false));
            default:
                return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_notification_msg, parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The banner takes position 0 without reading msgList. getItemCount still counts the
        // message at index 0, so that message is never shown.
        if (getItemViewType(position) == VIEW_TYPE_TOP){
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
            notificationViewHolder.tvRole.setVisibility(View.GONE);
            notificationViewHolder.tvContent.setVisibility(viewTypeTopVisibility);
            notificationViewHolder.tvContent.setText("欢迎来到乐图直播间，喜欢就点关注吧。乐图禁止任何传播违法，违规，低俗等信息的行为，一经发现将给予以封禁处理。请勿轻信以任何方式的诱导充值，私下交易等行为以防人身或财产损失。");
            return;
        }

        Message message = msgList.get(position);
        if (holder instanceof NotificationViewHolder){
            // Notice rows show their event text; a default row (an image, say) shows none.
            MessageContent content = msgList.get(position).getContent();
            ((NotificationViewHolder) holder).tvContent.setText(content instanceof EventNotificationContent ? ((EventNotificationContent) content).getEventText() : "");
        }else if (holder instanceof TxtViewHolder){
            UserInfo user = message.getFromUser();
            // The cast holds because a TxtViewHolder is created only for VIEW_TYPE_TEXT, which
            // getItemViewType returns only for TextContent.
            TextContent content = (TextContent) msgList.get(position).getContent();
            // The nickname is used when it is non-null and non-empty; otherwise the user name is
            // used.
            String name = user.getNickname()!=null && !user.getNickname().isEmpty() ? user.getNickname() : user.getUserName();
            TxtViewHolder textViewHolder = (TxtViewHolder) holder;
            textViewHolder.tvContent.setText(name+":"+content.getText());
            String avatar = "http://img.example/memberImg/avatar.png";

            // The avatar comes first from the message content's "avatar" extra, then from the
            // sender's "avatar" extra, and otherwise stays the default URL.
            if (!TextUtils.isEmpty(message.getContent().getStringExtra("avatar"))){
                avatar = message.getContent().getStringExtra("avatar");
            }else if (!TextUtils.isEmpty(user.getExtra("avatar"))){
                avatar = user.getExtra("avatar");
            }
            if (TextUtils.isEmpty(avatar)){
                avatar = "http://img.example/memberImg/avatar.png";
            }
            textViewHolder.sivAvatar.setImageURI(avatar);
            if (onClickListener != null){
                // The lambda captures this bind's message. A listener is attached only if one was
                // set when the row bound.
                holder.itemView.setOnClickListener(v -> onClickListener.onItemClickListener(message));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return VIEW_TYPE_TOP;
        }
        // The project's NotificationContent selects the notice type, but binding reads text only
        // from the SDK's EventNotificationContent, and any other content gets empty text.
        MessageContent msgContent = msgList.get(position).getContent();
        if (msgContent instanceof TextContent){
            return VIEW_TYPE_TEXT;
        }else if (msgContent instanceof NotificationContent){
            return VIEW_TYPE_NOTICE;
        }
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }


    /**
     * The avatar, content and time views are looked up once here and reused on every bind.
     */
    public static class TxtViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SimpleDraweeView sivAvatar;
        public TextView tvContent;
        public TextView tvSendTime;
        public TxtViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sivAvatar = itemView.findViewById(R.id.siv_msg_avatar);
            tvContent = itemView.findViewById(R.id.tv_msg_content);
            tvSendTime = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder{
        public TextView tvContent;
        public TextView tvRole;

        public NotificationViewHolder(View itemView){
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_msg_content);
            tvRole = itemView.findViewById(R.id.tv_msg_role);
        }

    }
    /**
     * Receives the Message behind the text row that was clicked.
     */
    public interface OnItemClickListener{
        void onItemClickListener(Message message);
    }
}
