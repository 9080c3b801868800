/*
 * Plain holder of one answer: question id, user answer and written notes.
 */
package com.brirora.ldz.model;

public class SendData {
    /**
    * 题目id
    * */
    public String timuId;

    /**
     * 用户答案
     * */
    public String userAnswer;

    /**
     * 输入答案的心得体会
     * */
    public String inputAnswer;
}
