/*
 * Response model listing feedback types; each entry's checked flag is boxed and starts null.
 */
package com.brirora.ldz.model;

import java.util.List;

public class FeedbackList extends BaseModel{
    public List<lists> list;  /**   返回的结果**/

    public static class lists{
        public String id;      /**   反馈类型id **/
        public String name;    /**   反馈类型内容**/
        public Boolean checked;

    }
}
