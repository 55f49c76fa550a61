// Stand-in for the cn.wh.auth identity sign-in SDK: every request completes with a fresh opaque token; not the library.
package cn.wh.auth.bean;

public class AuthData {
    private final String idCardAuthData;
    private final String certPwdData;
    private final String extrasData;

    public AuthData(String idCardAuthData, String certPwdData, String extrasData) {
        this.idCardAuthData = idCardAuthData;
        this.certPwdData = certPwdData;
        this.extrasData = extrasData;
    }

    public String getIdCardAuthData() { return idCardAuthData; }
    public String getCertPwdData() { return certPwdData; }
    public String getExtrasData() { return extrasData; }
}
