/*
 * Holds the per-question lists and settings passed to WebviewCycle.setWebResources, which reads
 * timuId, videoCode, subjectId, isCollected, searchId and Type.
 */
package com.brirora.ldz.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebviewCycleData {
    public ArrayList<String> timuId;
    public ArrayList<String> videoCode;
    public ArrayList<Integer> subjectId;
    public HashMap<Integer, Boolean> isCollected;
    public int searchId, Type;
    public ArrayList<String> isRight;
    public ArrayList<String> answer;
    public ArrayList<Integer> isShortAnswer;
    public ArrayList<String> isCollect;
    public ArrayList<List<String>> imageurl;
}
