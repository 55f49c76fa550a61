/*
 * Enumerates named constants, each carrying a pair of fixed strings readable through v1 and v2.
 */
package com.norvino.baselib.enumer

enum class Constance(val v1:String,val v2:String) {

    TOKEN("token1","token2"),
    WIFIMODE("mode_wifi","mode_wifi2"),
    FLOAT_MODE("float_mode_1","float_mode_2"),
    RECOM_MODE("recom1","recom2"),
    HOME_AUTH("home_auth1","home_auth2"),
    FIRST_OPEN("first_open","first_open2"),
    FIRST_AGREEMENT("first_agreement","first_agreement"),
    BASE64("base1","base2"),
    /**
     * The semicolon ends the constant list, so any properties or methods added to this enum must
     * come after it.
     */
    LANGUAGE("language1","language2");
}
