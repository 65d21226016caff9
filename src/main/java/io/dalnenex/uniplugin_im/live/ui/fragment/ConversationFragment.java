/*
 * Shows a live course's chat room. On activity creation it reads the course model from the
 * fragment arguments, initialises the JMessage client if needed, registers this fragment as an
 * event receiver and logs into the course's chat room, then wires the keyboard send action.
 * hadLogin is set only by the login callback, and it gates sending: until it is true, a send shows
 * a toast instead. Incoming chat-room batches are filtered by room and by text markers; ordinary
 * text goes into the adapter, while join counts and the latest image are forwarded on the
 * EventBus. The receiver is removed again in onDestroyView.
 */
package io.dalnenex.uniplugin_im.live.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;

import io.dalnenex.uniplugin_im.im.IMHelper;
import io.dalnenex.uniplugin_im.live.adapter.ConversationAdapter;
import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.uniplugin_module;
import io.dalnenex.uniplugin_im.util.ToastUtil;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uni.dcloud.io.uniplugin_module.R;

public class ConversationFragment extends Fragment implements View.OnClickListener{

    /**
     * Set to true only in the chat-room login success callback and never reset, so once login
     * succeeds it stays true for the fragment's lifetime.
     */
    private boolean hadLogin = false;

    RecyclerView rvChatList;
    ConversationAdapter adapter;
    EditText etInput;
    Context mContext;

    private LiveCourseDetailModel courseModel;
    private LinearLayout llInputText;
    private ImageView btnRemindRing;
    /**
     * Static, so the callback passed to the most recent newInstance call is the one every instance
     * uses when onClick fires.
     */
    private static uniplugin_module.ActionCallback actionCallback;

    public static ConversationFragment newInstance(Activity activity, uniplugin_module.ActionCallback callback) {
        actionCallback = callback;
        return (ConversationFragment) instantiate(activity, ConversationFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        rvChatList = view.findViewById(R.id.rvChatList);
        llInputText = view.findViewById(R.id.ll_input_text);
        etInput = view.findViewById(R.id.et_input_text);

        btnRemindRing = view.findViewById(R.id.btnRemindRing);
        btnRemindRing.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects arguments holding a serializable LiveCourseDetailModel under "intent_key_model";
        // it must be assigned before initIM and initChatRoom, which both read courseModel.
        courseModel = (LiveCourseDetailModel) getArguments().getSerializable("intent_key_model");
        initIM();
        initChatRoom();
        // Only IME_ACTION_SEND triggers a send, and the listener returns false in every branch, so
        // the editor's default action handling still runs.
        etInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = "";
                try {
                    text = etInput.getText().toString();
                } catch (NullPointerException e) {
                }
                if (!hadLogin) {
                    ToastUtil.showToast(getContext(), "正在初始化,请稍后再试试");
                    return false;
                }
                // The text is sent as typed. On success the input is cleared and the returned
                // message is appended locally and scrolled into view; on failure the error string
                // is shown as a toast.
                IMHelper.getInstance().sendChatRoomTxtMsg(courseModel.course.chatroomId, text, new IMHelper.SimpleCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        etInput.setText("");
                        adapter.addMessage(message);
                        rvChatList.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        // onActivityCreated registers again for each new view.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroyView();
    }

    /**
     * The adapter is keyed by the same chatroomId that onEventMainThread filters incoming messages
     * on.
     */
    private void initChatRoom() {
        rvChatList.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ConversationAdapter(courseModel.course.chatroomId);
        rvChatList.setAdapter(adapter);
    }

    private void initIM() {
        // SDK initialisation runs at most once, guarded by IMHelper's flag, but receiver
        // registration runs on every call, pairing with the unregister in onDestroyView.
        if (!IMHelper.hadInit()) {
            JMessageClient.setDebugMode(true);
            IMHelper.init(mContext);
        }
        JMessageClient.registerEventReceiver(this);
        IMHelper imHelper = IMHelper.getInstance();
        imHelper.loginChatRoom(
                courseModel.user,
                courseModel.course.chatroomId,
                new IMHelper.SimpleCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        hadLogin = true;
                        // After login a "virtualNum_<n>,multiple_<m>" text is sent to the room;
                        // onEventMainThread skips any text containing "virtualNum_", so such
                        // messages never reach the list.
                        imHelper.sendChatRoomTxtMsg(courseModel.course.chatroomId, "virtualNum_" + courseModel.course.virtualNum + ",multiple_" + courseModel.course.multiple);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(getContext(), error);
                    }
                });
    }

    /**
     * Reached through the receiver registered in initIM, hence the unused suppression. Messages
     * whose target is not a ChatRoomInfo for this course's room are dropped.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChatRoomMessageEvent event) {
        List<Message> messages = event.getMessages();
        boolean hadImageType = false;
        List<Message> mListMessage = new ArrayList<>();
        Log.i(IMHelper.getInstance().TAG, "onEventMainThread: messages size = " + messages.size());
        for (Message message : messages) {
            ChatRoomInfo targetInfo = (ChatRoomInfo) message.getTargetInfo();
            if (targetInfo != null && targetInfo.getRoomID() == courseModel.course.chatroomId) {
                MessageContent msgContent = message.getContent();
                if (msgContent instanceof TextContent) {
                    TextContent textContent = (TextContent) msgContent;
                    String body = textContent.getText();
                    // Orientation markers and texts containing "virtualNum_" are treated as
                    // control messages and skipped.
                    if ("SCREEN_ORIENTATION_PORTRAIT".equals(textContent.getText()) || "SCREEN_ORIENTATION_LANDSCAPE".equals(textContent.getText())) {
                        continue;
                    } else if ("zms_remove_pic".equals(textContent.getText())) {
                        // forget earlier images of this batch
                        hadImageType = false;
                        continue;
                    } else if (textContent.getText().contains("virtualNum_")) {
                        continue;
                    } else {
                        // Text that is neither exactly "JOIN_ROOM" nor contains "JOIN_ROOM_NUM_"
                        // is displayed; a plain "JOIN_ROOM" is dropped without any event.
                        if (!"JOIN_ROOM".equals(textContent.getText()) && !body.contains("JOIN_ROOM_NUM_")) {
                            adapter.addMessage(message);
                            rvChatList.smoothScrollToPosition(adapter.getItemCount() - 1);
                        } else {
                            if (body.contains("JOIN_ROOM_NUM_")) {
                                // 14 is the length of "JOIN_ROOM_NUM_", so for "JOIN_ROOM_NUM_37"
                                // num is "37", which is posted as an event with code 0.
                                String num = body.substring(14);
                                EventBus.getDefault().post(new EventBusEvent<>(0, num));
                            }
                        }
                    }
                }

                if (msgContent instanceof ImageContent) {
                    mListMessage.add(message);
                    hadImageType = true;
                }
            }
        }
        // Every batch posts exactly one code-4 event, carrying either the last collected image or
        // null. For example, [image A, "zms_remove_pic"] leaves the list at size 1 but
        // hadImageType false, so null is posted; [image A, "zms_remove_pic", image B] posts B; a
        // batch without images posts null.
        if (mListMessage.size() > 0 && hadImageType) {
            EventBus.getDefault().post(new EventBusEvent<>(4, mListMessage.get(mListMessage.size() - 1)));
        } else {
            EventBus.getDefault().post(new EventBusEvent<>(4, null));
        }
    }

    @Override
    public void onClick(View v) {
        // The remind button only forwards "liveRemind" to the host through the static callback; no
        // local state changes.
        if (v.getId() == R.id.btnRemindRing) {
            actionCallback.onAction("liveRemind");
        }
    }
}
