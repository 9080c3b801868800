package com.brirora.ldz.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of wrong/findTimuInfo: the asked questions in the asked order. The public fields are
 * also filled on the client while a question is answered again.
 */
public class WrongDetailModel extends BaseModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String id;              //题目id
        private String video_code;
        private String aliyunVideoCode;
        private List<String> imgUrl;    //答题时上传的照片
        private int isShortAnswer;      //1为简答题
        private String startTime;
        private String endTime;

        public String userAnswer;       //学生的答案
        public String isRight;          //"true"、"false"，未作答为null
        public String picture;          //上传后的照片，ImageModel的json数组
        public String upload;           //null为照片尚未上传
        public String main_knowledge_id;
        public String studentPracticeAnswerId;
        /**
         * An int, not an Integer: it is passed as the "position" extra and read back with getInt.
         */
        public int tinum;               //在全部题目中的序号

        public String getId() {
            return id;
        }

        public String getVideo_code() {
            return video_code;
        }

        public String getAliyunVideoCode() {
            return aliyunVideoCode;
        }

        public List<String> getImgUrl() {
            return imgUrl;
        }

        public int getIsShortAnswer() {
            return isShortAnswer;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
