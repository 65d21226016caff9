/*
 * Holds one course's details: a CourseBean, a list of CategoryBean entries in the field live, and
 * a UserBean. All fields are public and mutable, and every class here implements Serializable, so
 * the whole object can be passed between Android components, for example as an Intent extra.
 */
package io.dalnenex.uniplugin_im.live.model;

import java.io.Serializable;
import java.util.List;

public class LiveCourseDetailModel implements Serializable {
    public CourseBean course;
    public List<CategoryBean> live;
    public UserBean user;

    /**
     * Static nested and Serializable, so it serializes on its own without a reference to an outer
     * instance.
     */
    public static class CourseBean implements Serializable {
        public int id;
        public String name;
        public String image;
        public String summary;
        public double price;
        public String cover;
        public String category;
        public long createTime;
        public String referenceImgUrl;
        public int viewNum;
        public int bookNum;
        public String virtualNum;
        public String isShowReferenceImg;
        public long liveTime;
        public String liveTimeString;
        public int authStatus;
        public String httpPullUrl;
        public String pushUrl;
        public int memberId;
        public int authType;
        public int status;
        public String teacherName;
        public int plays;
        public int channelId;
        public String channelName;
        public String memberName;
        public int channelMesId;
        public int bookFlag;
        public int isCollect;
        public int isAttention;
        public int isRemind;
        public String photo;
        public int payStatus;
        public String multiple;
        public long chatroomId;
    }

    public static class CategoryBean implements Serializable {
        public long id;
        public int sort;
        public String name;
        public long updateTime;
        public int vedioType;
        public long time;
        public int channelVedioType;
        public String framework;

        /**
         * Returns "" instead of null, so callers can display or compare the value without a null
         * check.
         */
        public String getFramework() {
            return framework == null ? "" : framework;
        }
    }

    public static class UserBean implements Serializable {
        public String uid;
        public String nickname;
        public String avatar;

        /**
         * Quotes each of the three fields. For example, a null avatar prints as UserBean{uid='7',
         * nickname='Amy', avatar='null'}.
         */
        @Override
        public String toString() {
            return "UserBean{" +
                    "uid='" + uid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }
}
