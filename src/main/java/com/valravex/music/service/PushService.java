/*
 * Subclasses the JPush SDK's JCommonService, adding and overriding no behavior.
 */
package com.valravex.music.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
