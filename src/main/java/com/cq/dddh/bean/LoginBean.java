package com.cq.dddh.bean;

/**  
 * 类说明 登录返回的信息
 */
public class LoginBean {

}
