/*
 * Shows at most one user in a RecyclerView, with an avatar, a display name and a remove button.
 * addUser replaces whatever is shown with the given user, clearUser empties the list, and both
 * redraw all rows. Tapping remove calls IMHelper's removeFromMuteList with the room given to the
 * constructor and that user. It then posts an EventBusEvent with code 3 on the default EventBus.
 */
package io.dalnenex.uniplugin_im.live.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.model.UserInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import io.dalnenex.uniplugin_im.im.IMHelper;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uni.dcloud.io.uniplugin_module.R;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    private final List<UserInfo> list = new ArrayList<>();
    /**
     * Room passed to removeFromMuteList when a row's remove button is tapped.
     */
    private long roomId;

    public StudentAdapter(long roomId) {
        this.roomId = roomId;
    }

    /**
     * The list is cleared before adding, so despite the name it holds exactly this one user
     * afterwards.
     */
    public void addUser(UserInfo info) {
        list.clear();
        list.add(info);
        notifyDataSetChanged();
    }

    public void clearUser() {
        list.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        if (list.get(position) == null) {
            return;
        }

        UserInfo info = list.get(position);
        // The avatar is set only when the user has an "avatar" extra, else cleared.
        if (info.getExtra("avatar") != null) {
            // 展示头像
            holder.sivItemAvatar.setImageURI(info.getExtra("avatar"));
        } else {
            holder.sivItemAvatar.setImageURI((String) null);
        }

        // 展示名称
        String username = list.get(position).getUserName();
        // Falls back to the username when the nickname is null or empty. For example, nickname ""
        // and username "stu01" displays "stu01".
        String nickname = TextUtils.isEmpty(list.get(position).getNickname()) ? username : list.get(position).getNickname();
        holder.tvItemName.setText(nickname);

        // The listener is replaced on every bind, so a recycled holder acts on the user bound at
        // this position.
        holder.tvItemRemove.setOnClickListener(view -> {
            // 移除禁言
            IMHelper.getInstance().removeFromMuteList(roomId, list.get(position));
            // Posted right after the removal call, with event code 3.
            EventBus.getDefault().post(new EventBusEvent<>(3));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class StudentViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView sivItemAvatar;
        public TextView tvItemName;
        public TextView tvItemRemove;

        public StudentViewHolder(@NonNull View itemView) {
            super(itemView);
            sivItemAvatar = itemView.findViewById(R.id.siv_item_avatar);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            tvItemRemove = itemView.findViewById(R.id.tv_item_remove);
        }
    }
}
