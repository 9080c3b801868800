/*
 * Response model holding two counts, of practices and of exam papers.
 */
package com.brirora.ldz.model;

public class MyPractice extends BaseModel {

    public int practiseCount; //练习总数
    public int exampaperCount; //试卷总数
}
