/*
 * Holds one live channel's data: stream URLs, ids, counters, text fields and a list of Livemenu
 * entries. Every field is public, and the class and its nested type implement Serializable, so the
 * object can travel in an Intent or Bundle. Only multiple has an initial value other than the Java
 * default.
 */
package io.dalnenex.uniplugin_im.live.model;

import java.io.Serializable;
import java.util.List;

public class LiveModel implements Serializable {

    public long chatroomId;
    public String pushUrl;
    public int plays;
    public boolean isPay;
    // 频道类型
    public String channelType;
    public int courseId;
    public int memberChapterId;
    public String cid;
    public int isRemind;
    public List<Livemenu> livemenu;
    public int authStatus;
    public int size;
    public int total;
    public int id;
    public String referencePicture;
    public int historyCount;
    public long updateTime;
    public long liveTime;
    public int status;
    public String photo;
    public String orientation;
    public int memberId;
    public int createUserId;
    public int price;
    public long virtualNum;
    public String stageName;
    public int page;
    public String description;
    public String teacherName;
    public String hlsPullUrl;
    public String courseType;
    public String channelName;
    public int channelMesId;
    public int isAttention;
    public int isDelete;
    public int bookNum;
    public long createTime;
    public String framework;
    public String cover;
    public String name;
    public String httpPullUrl;
    /**
     * Starts at 1 rather than 0, so it stays 1 when nothing ever sets it.
     */
    public long multiple   = 1L;

    /**
     * Must stay Serializable because the livemenu list is serialized along with the outer object.
     */
    public static class Livemenu implements Serializable {
        public int  id;
        public int  sort;
        public String name;
        public long time;
        public int vedioType;
        public String vod;
    }
}
