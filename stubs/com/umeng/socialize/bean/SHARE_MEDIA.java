// Stand-in for Umeng share (com.umeng.socialize): the platforms the app names; no real service behind it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
