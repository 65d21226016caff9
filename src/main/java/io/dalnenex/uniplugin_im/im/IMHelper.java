/*
 * Wraps the JMessage SDK behind one eagerly created instance so the plugin can register and log
 * users in, join and leave chat rooms, send text and image messages, edit the room silence list
 * and show image thumbnails. Nearly every call is asynchronous: results arrive in SDK callbacks
 * that either only log or pass on to the nested SimpleCallback or Callback interfaces. The init
 * method starts the SDK and sets the flag that hadInit reports; the other methods call the SDK
 * directly without checking that flag. The callback-taking loginChatRoom chains register, login,
 * leave, enter and a nickname update, each step starting only inside the previous step's callback,
 * and it reuses the guest id held in the static uniplugin_module.guestUid once that id is set.
 */
package io.dalnenex.uniplugin_im.im;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.GetChatRoomSilencesCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;

import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.uniplugin_module;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMHelper {

    /**
     * Instance field from getSimpleName, so log lines carry the tag "IMHelper".
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Built when the class loads; getInstance always hands back this same object.
     */
    private static final IMHelper instance = new IMHelper();

    /**
     * Static, and set only by init, so it tells whether init ran, not whether the SDK is usable.
     */
    private static boolean hadInit = false;

    private IMHelper() {
    }

    public static IMHelper getInstance() {
        return instance;
    }

    public static boolean hadInit() {
        return hadInit;
    }

    public static void init(Context context) {
        //初始化极光 sdk
        JMessageClient.init(context, true);
        hadInit = true;
    }

    /**
     * The overload without extras is used when info is null, so callers may pass null for a bare
     * register.
     */
    public void register(String username, String password, @Nullable RegisterOptionalUserInfo info, BasicCallback basicCallback) {
        if (info == null) {
            JMessageClient.register(username, password, basicCallback);//用户名，密码，注册回调
        } else {
            JMessageClient.register(username, password, info, basicCallback);//用户名，密码，可选的用户信息，注册回调
        }
    }

    /**
     * 登录到im
     *
     * @param chatRoomId 进入的聊天室号码
     */
    public void loginChatRoom(@Nullable LiveCourseDetailModel.UserBean mUser, long chatRoomId, SimpleCallback callback) {
        Log.i(TAG, "loginChatRoom:  chatRoom == " + chatRoomId);
        RegisterOptionalUserInfo info = new RegisterOptionalUserInfo();

        // The account name is derived from uid below, so the same user always maps to the same
        // account.
        String uid;
        Map<String, String> map = new HashMap<>();
        // A non-null user with an empty uid falls through to the guest branch, but its nickname is
        // still applied after entering the room.
        if (mUser != null && !TextUtils.isEmpty(mUser.uid)) {
            Log.i(TAG, "loginChatRoom: user" + mUser.toString());
            uid = mUser.uid;
            map.put("avatar", mUser.avatar);
            info.setNickname(mUser.nickname);
        } else {
            // 游客：首次生成一个随机的游客 id
            if (uniplugin_module.guestUid.isEmpty()) {
                // Math.random() in [0,1) gives (r*9+1)*10000 in [10000,100000), so the int is
                // always five digits; r = 0.5 gives 5.5*10000 = 55000 and the id "yk55000".
                uniplugin_module.guestUid = "yk" + ((int) (((Math.random() * 9 + 1) * 10000)));
                map.put("avatar", "http://img.example/memberImg/avatar.png");
            }
            uid = uniplugin_module.guestUid;
        }
        info.setExtras(map);
        // Uid "yk55000" becomes the account name "artclass-yk55000"; the login call below must use
        // exactly the same name and password.
        String userName = "artclass-" + uid;
        String password = "123456";
        register(userName, password, info, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                Log.i(TAG, "我是注册code== " + code + " msg == " + msg);
                // Codes 0 and 898001 both go on to login; any other register code ends the chain
                // with onError and no login.
                if (code == 0 || code == 898001) {
                    JMessageClient.login(userName, password, new BasicCallback() {
                        @Override
                        public void gotResult(int code, String msg) {
                            Log.i(TAG, "我是登录code== " + code + " msg == " + msg);
                            if (code == 0) {
                                // Leave is always sent before enter and its result is ignored;
                                // enter runs whatever the leave code.
                                ChatRoomManager.leaveChatRoom(chatRoomId, new BasicCallback() {
                                    @Override
                                    public void gotResult(int i, String s) {
                                        ChatRoomManager.enterChatRoom(chatRoomId, new RequestCallback<Conversation>() {
                                            @Override
                                            public void gotResult(int code, String string, Conversation conversation) {
                                                Log.i(TAG, "我是加入房间== " + code + "  string == " + string);

                                                // Read after entering, then the nickname is pushed
                                                // even when mUser is null, in which case the stored
                                                // nickname is sent back unchanged.
                                                UserInfo myInfo = JMessageClient.getMyInfo();
                                                if (mUser != null) {
                                                    myInfo.setNickname(mUser.nickname);
                                                }
                                                JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
                                                    @Override
                                                    public void gotResult(int i, String s) {
                                                        // This code is the enter result captured from the
                                                        // enclosing callback, not the update result i, so
                                                        // success depends only on entering (0 or 851003); a
                                                        // failed nickname update is not reported.
                                                        if (code == 0 || code == 851003) {
                                                            callback.onSuccess(null);
                                                        } else {
                                                            callback.onError(string);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                callback.onError(msg);
                            }
                        }
                    });//用户名，密码，登录回调
                } else {
                    callback.onError(msg);
                }
            }
        });
    }

    /**
     * 登录到im
     *
     * @param memberId   申请者ID
     * @param chatRoomId 进入的聊天室号码
     */
    public void loginChatRoom(String memberId, long chatRoomId) {
        // Fire-and-forget variant: no callback, no extra user info, and the login result is
        // ignored, so leave and enter run even when login fails.
        Log.i(TAG, "loginChatRoom: memberId== " + memberId + " chatRoom == " + chatRoomId);
        String userName = "artclass-" + memberId;
        String password = "123456";
        JMessageClient.register(userName, password, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                Log.i(TAG, "register: code== " + code + " msg == " + msg);

                // Only register codes 0 and 898001 lead to login; any other code ends silently.
                if (code == 0 || code == 898001) {
                    JMessageClient.login(userName, password, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            // The login code i is not checked; leave then enter always follow a
                            // completed login attempt.
                            ChatRoomManager.leaveChatRoom(chatRoomId, new BasicCallback() {
                                @Override
                                public void gotResult(int i, String s) {
                                    ChatRoomManager.enterChatRoom(chatRoomId, new RequestCallback<Conversation>() {
                                        @Override
                                        public void gotResult(int i, String s, Conversation conversation) {
                                        }
                                    });
                                }
                            });
                        }
                    });//用户名，密码，登录回调
                }
            }
        });//用户名，密码，注册回调
    }

    public void logout() {
        JMessageClient.logout();
    }

    /**
     * Passing null as the appkey makes the lookup use this app's own appkey.
     */
    public void getUserInfo(String userName, GetUserInfoCallback callback) {
        //userName 用户名，
        // appKey 开发者app在JMessage开发者平台上的appkey，null 表示appkey为当前应用的appkey
        JMessageClient.getUserInfo(userName, null, callback);
    }

    public void getMyInfo() {
        JMessageClient.getMyInfo();
    }

    /**
     * Used by getOwnerInfo, which calls onResult only on success and never reports failure.
     */
    public interface Callback<T> {
        void onResult(T data);
    }

    /**
     * 查询房间主人的UserInfo
     *
     * @param chatRoom 房间号
     * @param callback 查询回调
     */
    public void getOwnerInfo(long chatRoom, Callback<UserInfo> callback) {
        // Asks for a single room, so a successful result holds at most one entry and index 0 is
        // that room.
        ChatRoomManager.getChatRoomInfos(Collections.singleton(chatRoom), new RequestCallback<List<ChatRoomInfo>>() {
            @Override
            public void gotResult(int code, String string, List<ChatRoomInfo> list) {
                //code 网络请求结果的状态码，0为请求成功
                Log.i(TAG, "getChatRoomInfos: int == " + code + "  string == " + string);
                // On a non-zero code or empty list the caller's callback is never invoked.
                if (code == 0 && !list.isEmpty()) {
                    list.get(0).getOwnerInfo(new GetUserInfoCallback() {
                        @Override
                        public void gotResult(int code, String msg, UserInfo userInfo) {
                            Log.i(TAG, "getOwnerInfo: int == " + code + "  string == " + msg);
                            // An owner lookup failure is likewise dropped without calling the
                            // callback.
                            if (code == 0) {
                                callback.onResult(userInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 加入聊天室
     *
     * @param chatRoom 房间号
     */
    public void enterChatRoom(long chatRoom) {
        Log.i(TAG, "enterChatRoom: " + chatRoom);
        // Result is only logged; callers get no signal whether the room was entered.
        ChatRoomManager.enterChatRoom(chatRoom, new RequestCallback<Conversation>() {
            @Override
            public void gotResult(int code, String string, Conversation conversation) {
                //code 网络请求结果的状态码，0为请求成功
                //string：返回结果如果不为0，则是返回错误信息
                //conversation 返回的对应聊天室的会话对象
                Log.i(TAG, "enterChatRoom: int == " + code + "  string == " + string);
            }
        });
    }

    /**
     * 离开聊天室
     *
     * @param chatRoom 房间号
     */
    public void leaveChatRoom(long chatRoom) {
        Log.i(TAG, "leaveChatRoom: " + chatRoom);
        // Result is only logged; callers cannot tell whether leaving succeeded.
        ChatRoomManager.leaveChatRoom(chatRoom, new BasicCallback() {
            @Override
            public void gotResult(int code, String string) {
                Log.i(TAG, "leaveChatRoom: int == " + code + " string == " + string);
            }
        });
    }

    /**
     * 发送聊天室信息
     *
     * @param chatRoomId 房间号
     * @param content    内容
     */
    public void sendChatRoomTxtMsg(long chatRoomId, String content) {
        Log.i(TAG, "sendChatRoomTxtMsg: RoomId= " + chatRoomId + " content= " + content);
        // The SDK's existing conversation for the room is reused; one is only created when none is
        // found.
        Conversation conversation = JMessageClient.getChatRoomConversation(chatRoomId);
        if (conversation == null) {
            conversation = Conversation.createChatRoomConversation(chatRoomId);
        }
        // If no conversation can be had, the method returns and nothing is sent or logged through
        // Log.
        if (conversation == null) {
            System.out.println("conversation 为null");
            return;
        }
        // The complete callback must be set before sendMessage, or the send result would not reach
        // this callback.
        Message message = conversation.createSendTextMessage(content);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                Log.d(TAG, "setOnSendCompleteCallback: responseCode == " + responseCode + " responseMsg == " + responseMessage);
            }
        });
        JMessageClient.sendMessage(message);
    }

    /**
     * Same steps as the two-argument version, but the send result reaches the caller through
     * SimpleCallback.
     */
    public void sendChatRoomTxtMsg(long chatRoomId, String content, SimpleCallback callback) {
        Log.i(TAG, "sendChatRoomTxtMsg: RoomId= " + chatRoomId + " content= " + content);
        Conversation conversation = JMessageClient.getChatRoomConversation(chatRoomId);
        if (conversation == null) {
            conversation = Conversation.createChatRoomConversation(chatRoomId);
        }
        // On this early return neither onSuccess nor onError runs, so the caller hears nothing.
        if (conversation == null) {
            System.out.println("conversation 为null");
            return;
        }
        Message msg = conversation.createSendTextMessage(content);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // onSuccess receives the sent message object; any non-zero response code goes to
                // onError with the SDK message.
                if (responseCode == 0) {
                    callback.onSuccess(msg);
                } else {
                    callback.onError(responseMessage);
                }
                Log.d(TAG, "setOnSendCompleteCallback: responseCode == " + responseCode + " responseMsg == " + responseMessage);
            }
        });
        JMessageClient.sendMessage(msg);
    }

    public void sendChatRoomImgMsg(long chatRoomId, String imagePath) {
        Conversation conversation = JMessageClient.getChatRoomConversation(chatRoomId);
        if (conversation == null) {
            conversation = Conversation.createChatRoomConversation(chatRoomId);
        }
        // A null or empty path stops here with the same console line as a missing conversation.
        if (conversation == null || imagePath == null || imagePath.isEmpty()) {
            System.out.println("conversation 为null");
            return;
        }
        // The file is not checked up front; a missing file surfaces as FileNotFoundException from
        // createSendImageMessage.
        File file = new File(imagePath);
        try {
            Message message = conversation.createSendImageMessage(file);
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    Log.d(TAG, "setOnSendCompleteCallback: responseCode == " + responseCode + " responseMsg == " + responseMessage);
                }
            });
            JMessageClient.sendMessage(message);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the callback versions of loginChatRoom and sendChatRoomTxtMsg; loginChatRoom always
     * passes null to onSuccess.
     */
    public interface SimpleCallback {

        void onError(String msg);

        void onSuccess(Message msg);
    }

    /**
     * 将群主指定用户添加到禁言列表
     *
     * @param chatRoomId 聊天室id
     * @param info       成员
     */
    public void add2MuteList(long chatRoomId, UserInfo info) {
        // The SDK calls take a list, so the single member is wrapped in a one-item list.
        List<UserInfo> userInfos = new ArrayList<>();
        userInfos.add(info);
        // 300000 is passed as the silence length argument for every member added here.
        ChatRoomManager.addChatRoomSilence(chatRoomId, userInfos, 300000, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                Log.d(TAG, "add2MuteList: code= " + code + "  msg= " + msg);
            }
        });
    }

    /**
     * 将群主指定用户移除禁言列表
     *
     * @param chatRoomId 聊天室id
     * @param info       成员
     */
    public void removeFromMuteList(long chatRoomId, UserInfo info) {
        // Wrapped in a one-item list for the same reason as in add2MuteList.
        List<UserInfo> userInfos = new ArrayList<>();
        userInfos.add(info);
        ChatRoomManager.delChatRoomSilence(chatRoomId, userInfos, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                Log.d(TAG, "removeFromMuteList: code= " + code + " msg= " + msg);
            }
        });
    }

    private ImageView setPictureScale(String jiguang, Message message, String mThumbPath, ImageView imageView) {
        double picWidth;
        double picHeight;
        // 获取图片的宽高
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
        // outHeight, so the file's pixels are not loaded.
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(mThumbPath, newOpts);
        picWidth = newOpts.outWidth;
        picHeight = newOpts.outHeight;
        // If the file can't be decoded the out sizes are -1, which falls into the smallest 100x150
        // branch of setDensity.
        return setDensity(jiguang, message, picWidth, picHeight, imageView);
    }

    /**
     * Chooses fixed layout sizes from the thumbnail's size; branches are tested in order, so the
     * first match wins.
     */
    private ImageView setDensity(String jiguang, Message message, double picWidth, double picHeight, ImageView imageView) {
        double maxWidth = 300;
        double maxHeight;
        // Any non-null "jiguang" extra forces 200x200 regardless of the picture's size.
        if (jiguang != null) {
            maxHeight = 200;
            maxWidth = 200;
        } else if (picWidth > 350) {
            maxWidth = 550;
            maxHeight = 250;
        } else if (picHeight > 450) {
            maxHeight = 450;
        } else if ((picWidth < 50 && picWidth > 20) || (picHeight < 50 && picHeight > 20)) {
            maxWidth = 200;
            maxHeight = 300;
        } else if (picWidth < 20 || picHeight < 20) {
            maxWidth = 100;
            maxHeight = 150;
        } else {
            maxHeight = 450;
        }
        // Assumes the view already has layout params; the new size replaces whatever width and
        // height it had.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) maxWidth;
        params.height = (int) maxHeight;
        imageView.setLayoutParams(params);
        return imageView;
    }

    public void getImage(Context context, Message msg, ImageView img) {
        // The cast assumes msg holds an image; any other content type throws ClassCastException.
        ImageContent imageContent = (ImageContent) msg.getContent();
        String jiguang = imageContent.getStringExtra("jiguang");
        String mThumbPath = imageContent.getLocalThumbnailPath();
        // No local thumbnail yet means it is downloaded first; a failed download leaves the view
        // untouched.
        if (mThumbPath == null) {
            imageContent.downloadThumbnailImage(msg, new DownloadCompletionCallback() {
                @Override
                public void onComplete(int status, String desc, File file) {
                    // Sizing happens before Glide loads, so the image is drawn into the resized
                    // view.
                    if (status == 0) {
                        ImageView imageView = setPictureScale(jiguang, msg, file.getPath(), img);

                        Glide.with(context)
                                .load(file)
                                .into(imageView);
                    }
                }
            });
        } else {
            // A cached thumbnail skips the download and is sized and loaded at once on the calling
            // thread.
            ImageView imageView = setPictureScale(jiguang, msg, mThumbPath, img);
            Glide.with(context)
                    .load(new File(mThumbPath))
                    .into(imageView);
        }
    }

    /**
     * Only the single page given by 0 and 50 is requested; the callback gets whatever the SDK
     * returns for it.
     */
    public void getMuteList(long chatRoomId, GetChatRoomSilencesCallback callback) {
        ChatRoomManager.getChatRoomSilencesFromNewest(chatRoomId, 0, 50, callback);

    }
}
