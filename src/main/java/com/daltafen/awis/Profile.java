/*
 * Plain holder for one stored login: the server's user_id and token from the authentication reply,
 * plus the typed username and password and the target that was sent. LoginActivity fills it after
 * a successful login; id has a setter but no getter here.
 */
package com.daltafen.awis;

public class Profile
{
    int id;
    String user_id,user_name,password,token,target;

    public Profile()
    {
    }

    public void setId(int id)
    {
        this.id=id;
    }

    public String getUserID()
    {
        return user_id;
    }

    public void setUserID(String user_id)
    {
        this.user_id=user_id;
    }

    public String getUserName()
    {
        return user_name;
    }

    public void setUserName(String user_name)
    {
        this.user_name=user_name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password=password;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token=token;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target=target;
    }
}
