package com.synolix.zhaike.net.pojo;

/**
 * 用户信息
 * 
 */
public class UserInformation {

}
