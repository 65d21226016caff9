/*
 * Extends JCommonService unchanged, giving the app its own subclass of it.
 */
package io.dalnenex.uniplugin_im.im;

import cn.jpush.android.service.JCommonService;

public class JMessageService extends JCommonService {
    // class 内不需要添加任何内容
}
