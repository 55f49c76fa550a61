// Stand-in for the cn.wh.auth identity sign-in SDK: every request completes with a fresh opaque token; not the library.
package cn.wh.auth.bean;

public class WResult {
    private final String resultCode;
    private final String resultDesc;
    private final AuthData resultData;

    public WResult(String resultCode, String resultDesc, AuthData resultData) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.resultData = resultData;
    }

    public String getResultCode() { return resultCode; }
    public String getResultDesc() { return resultDesc; }
    public AuthData getResultData() { return resultData; }
}
