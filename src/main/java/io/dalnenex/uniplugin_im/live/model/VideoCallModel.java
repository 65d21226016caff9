/*
 * Plain holder for one video call's token, room ids, uid and isTeacher value.
 */
package io.dalnenex.uniplugin_im.live.model;

public class VideoCallModel {

    public String token;
    public String roomId;
    public long uid;
    public long chatroomId;
    public int isTeacher;
}
