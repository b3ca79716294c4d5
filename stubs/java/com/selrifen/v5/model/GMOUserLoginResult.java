/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.model;

public class GMOUserLoginResult {
    private String userName;
    private String loginType;
    private String userId;
    private String email;
    private String accessToken;
    private String packageName;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setEmail(String email) { this.email = email; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
