/*
 * Holds a user ID and authentication data as plain strings; both fields are public and can be
 * changed directly.
 */
package tv.belsario.api;

public class UserInfo
{
    public String userID;
    public String authInfo;

    /**
     * Both fields start empty rather than null.
     */
    public UserInfo()
    {
        userID = "";
        authInfo = "";
    }

    /**
     * Argument order is authInfo first, then userID, the reverse of the field order.
     */
    public UserInfo(String authInfo, String userID)
    {
        this.authInfo = authInfo;
        this.userID = userID;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getAuthInfo()
    {
        return authInfo;
    }

    public void setAuthInfo(String authInfo)
    {
        this.authInfo = authInfo;
    }

}
