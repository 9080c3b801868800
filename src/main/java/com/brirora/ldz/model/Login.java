/*
 * Login response carrying a token, profile details and two boxed flags.
 */
package com.brirora.ldz.model;

public class Login extends BaseModel {
    public String token;
    public String real_name;
    public String head_pic;
    public String mobile;
    public Boolean isBind;
    public Boolean isSkip;
}
