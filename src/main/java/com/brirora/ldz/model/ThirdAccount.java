/*
 * Third-party account response with a token, a code and a boxed first-login flag.
 */
package com.brirora.ldz.model;

public class ThirdAccount extends BaseModel {
    public String token;
    public String code;
    public Boolean isFirstLogin;


}
