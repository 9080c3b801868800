/*
 * Response model carrying only a check code beyond the shared fields.
 */
package com.brirora.ldz.model;

public class ThirdAccountFs extends BaseModel {

    /** 校验码 **/
    public String checkCode;
}
