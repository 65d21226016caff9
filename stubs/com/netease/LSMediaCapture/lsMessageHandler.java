// Stand-in for the live push SDK: receives the capture's numbered messages (the codes below are the ones it sends).
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    int MSG_START_LIVESTREAMING_ERROR = 3;
    int MSG_START_PREVIEW_FINISHED = 23;
    int MSG_START_LIVESTREAMING_FINISHED = 24;
    int MSG_STOP_LIVESTREAMING_FINISHED = 25;
    int MSG_SWITCH_CAMERA_FINISHED = 30;
    int MSG_CAMERA_NOT_SUPPORT_FLASH = 34;
    int MSG_GET_STATICS_INFO = 35;
    int MSG_SCREENSHOT_FINISHED = 37;
    int MSG_URL_FORMAT_NOT_RIGHT = 41;
    int MSG_URL_IS_EMPTY = 42;
    int MSG_SPEED_CALC_SUCCESS = 44;
    int MSG_SPEED_CALC_FAIL = 45;

    void handleMessage(int msg, Object obj);
}
