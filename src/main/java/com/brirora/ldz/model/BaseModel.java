/*
 * Shared result message and status code that the response models extend.
 */
package com.brirora.ldz.model;

public class BaseModel {
     public String result;
     public int status;       //请求返回的状态，0代表请求成功，7或者8代表未登录
}
