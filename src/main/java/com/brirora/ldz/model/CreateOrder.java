/*
 * Response model for an order, carrying its id and its start and end times as strings.
 */
package com.brirora.ldz.model;

public class CreateOrder extends BaseModel {
    public String orderId;
    public String startTime;
    public String endTime;

}
