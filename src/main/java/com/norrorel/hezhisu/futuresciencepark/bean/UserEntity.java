/*
 * Serializable user record with an account, a password, and two int flags, isCameraAccess and
 * isInterUser.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class UserEntity implements Serializable {
    public String id;
    public String account;
    public String password;
    public int isCameraAccess;
    public int isInterUser;     //用户是否为内部用户
}
