// Stand-in for the video upload SDK: the video's descriptive info (none is used here).
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
}
