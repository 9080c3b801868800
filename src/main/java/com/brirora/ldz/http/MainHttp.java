/*
 * Wraps the app's server endpoints as static methods. Each method builds an OkHttp request and
 * enqueues it on the shared client in MyApplication, so it returns at once and the response
 * reaches the handler passed in. Most methods post a URL-encoded form that starts with the device
 * id computed once when the class loads, then add the call's own fields. A few send a multipart
 * upload, a plain GET, or an access token taken from the inherited token field. After enqueuing,
 * most methods log a label and the URL with the form rebuilt as a query string by getValue; that
 * query is only logged, never sent. Some methods pick their endpoint or a field from inherited
 * static state, chiefly whether token is empty.
 */
package com.brirora.ldz.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.ldz.utils.Utils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Extends HttpBase only to reach its static state (token, refresh, operIp, pageVisitTime, userId),
 * which these methods read or set without qualification. Every member here is static and no
 * instance is ever created. Each request method leaves error and response handling to the
 * ResponseHandler or ContentHandler it is given; both are handed to enqueue, so they serve as
 * OkHttp callbacks.
 */
public class MainHttp extends HttpBase {

    // Pseudo device id derived from the lengths of several build properties
    public static final String deviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;


    /**
     * Guesses a media type from the file name's extension using the JDK's built-in FileNameMap.
     * For example "photo.png" usually maps to image/png. A name the map does not know, such as one
     * with no extension, falls back to application/octet-stream, so a multipart part always gets
     * some type string.
     */
    private static MediaType getMimeType(String filename){
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentType = filenameMap.getContentTypeFor(filename);
        if (contentType == null){
            contentType = "application/octet-stream";
        }
        return MediaType.parse(contentType);
    }

    /**
     * Rebuilds the form fields as a query string for log output only. The first pair gets a "?"
     * and each later pair gets an "&". The names and values are already percent-encoded, so the
     * string matches what goes over the wire. For example, the fields deviceId and code become
     * "?deviceId=35...&code=android". An empty body gives "", so the logged URL is then unchanged.
     */
    private static String getValue(FormBody body){
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < body.size(); i++) {
            if (i==0)
                buffer.append("?" + body.encodedName(i) + "=" + body.encodedValue(i));
            else
                buffer.append("&" + body.encodedName(i) + "=" + body.encodedValue(i));
        }
        return buffer.toString();
    }

    /**
     * Sends each path in mList as one multipart form part named file0, file1, and so on in list
     * order, each with its file name and guessed type. The file contents are read when OkHttp
     * writes the body, not here. No deviceId is added. An empty list leaves the builder with no
     * parts, and OkHttp's MultipartBody.Builder.build() throws IllegalStateException on the
     * caller's thread before anything is enqueued.
     */
    public static void upload(ArrayList<String> mList, ResponseHandler responsHandeler){
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < mList.size(); i++) {
            File file = new File(mList.get(i));
            RequestBody fileBody = RequestBody.create(getMimeType(file.getName()), file);
            body.addFormDataPart("file"+i, file.getName(), fileBody);
        }
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/upload").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * A plain GET with no form and no deviceId. Unlike most methods here it writes no log line.
     */
    public static void formulaJS(ResponseHandler responsHandeler) {
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/version/formulaJS").build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Sends the question id and an integer type as form fields. body.build() is called once for
     * the request and once for the log. Each call creates a new FormBody from the builder's
     * current fields, so the logged query shows exactly what was posted.
     */
    public static void createTemplateAll(String timu_id, int type, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("timu_id", timu_id);
        body.add("type", String.valueOf(type));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/uploadTemplate/createTemplateAll").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "模板更新");
        Log.e("Tag", "https://api.study.example/studyapp/api/uploadTemplate/createTemplateAll" + getValue(body.build()));
    }

    /**
     * Fetches whatever URL the caller passes, as a GET with no form. The response goes to a
     * ContentHandler rather than a ResponseHandler. The full URL is logged.
     */
    public static void getTimu(String timuUrl, ContentHandler responsHandeler) {
        Request request = new Request.Builder().url(timuUrl).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取题目");
        Log.e("Tag", timuUrl);
    }

    /**
     * Posts the device id with the fixed code "android". The logged query shows both fields.
     */
    public static void versionInfo(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("code", "android");
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/version/versionInfo").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "版本更新");
        Log.e("Tag", "https://api.study.example/studyapp/api/version/versionInfo" + getValue(body.build()));
    }

    /**
     * The password is sent only as the digest from Utils.getMD5, never as plain text. The second
     * log line prints the bare URL and not the form, so neither the login name nor the digest
     * reaches the log.
     */
    public static void passwordLogin(String loginName, String password, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("deviceType", "android");
        body.add("loginName", loginName);
        body.add("password", Utils.getMD5(password));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/passwordLogin").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "密码登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/passwordLogin");
    }

    /**
     * Sends the same four fields as passwordLogin, including the MD5 digest of the password, but
     * to the autoLogin endpoint. Like passwordLogin it logs only the URL.
     */
    public static void autoLogin(String loginName, String password, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("deviceType", "android");
        body.add("loginName", loginName);
        body.add("password", Utils.getMD5(password));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/autoLogin").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "自动登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/autoLogin");
    }

    /**
     * Posts to the same autoLogin endpoint as autoLogin and writes the same log label. In place of
     * loginName and password it sends token and checkCode, so the server sees a different set of
     * form fields.
     */
    public static void codeLogin(String token, String checkCode, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("deviceType", "android");
        body.add("token", token);
        body.add("checkCode", checkCode);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/autoLogin").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "自动登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/autoLogin");
    }

    /**
     * Sends the device id, the caller's code and a fixed redirect_uri set to the API host. There
     * is no deviceType field. It reuses the autoLogin log label, with only the URL printed.
     */
    public static void povertyLogin(String code, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("code", code);
        body.add("redirect_uri", "https://api.study.example");
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/poverty/login").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "自动登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/poverty/login");
    }

    /**
     * Sends mobile and code with deviceType "android". Unlike the password logins it logs the full
     * form, including the code.
     */
    public static void mobileLogin(String mobile, String code, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("deviceType", "android");
        body.add("mobile", mobile);
        body.add("code", code);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/mobileLogin").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "验证码登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/mobileLogin" + getValue(body.build()));
    }

    /**
     * Same fields as mobileLogin except deviceType, posted to a separate check endpoint. The whole
     * form is logged.
     */
    public static void verifyCodeCheck(String mobile, String code, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("mobile", mobile);
        body.add("code", code);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/verifyCodeCheck").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "验证码验证");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/verifyCodeCheck" + getValue(body.build()));
    }

    /**
     * Posts an account together with a class code.
     */
    public static void verifyClassCode(String account, String classCode, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("account", account);
        body.add("classCode", classCode);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/verifyClassCode").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "邀请码验证");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/verifyClassCode" + getValue(body.build()));
    }

    /**
     * The source string is passed through unchanged, next to the mobile number and the
     * verification code.
     */
    public static void bindMobile(String mobile, String code, String source, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("mobile", mobile);
        body.add("code", code);
        body.add("source", source);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/bindMobile").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "绑定手机号");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/bindMobile" + getValue(body.build()));
    }

    /**
     * Sends only the device id. The session to end is therefore identified by that id or by
     * whatever state the shared client attaches.
     */
    public static void exitLogin(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/exitLogin").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "退出登录");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/exitLogin" + getValue(body.build()));
    }

    /**
     * codeType is sent as its decimal string. For example 2 becomes "2".
     */
    public static void getCheckCode(String mobile, int codeType, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("mobile", mobile);
        body.add("codeType", String.valueOf(codeType));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/getCheckCode").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "发送验证码");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/getCheckCode" + getValue(body.build()));
    }

    /**
     * Hashes the one password argument twice, so newPassword and confirmPassword always carry the
     * same digest. Only the URL is logged.
     */
    public static void setPassword(String newPassword, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("newPassword", Utils.getMD5(newPassword));
        body.add("confirmPassword", Utils.getMD5(newPassword));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/setPassword").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "设置密码");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/setPassword");
    }

    /**
     * Like setPassword, password and repeatPassword are the same MD5 digest, and the target is the
     * account given. Only the URL is logged.
     */
    public static void resetPassword(String account, String password, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("account", account);
        body.add("password", Utils.getMD5(password));
        body.add("repeatPassword", Utils.getMD5(password));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/resetPassword").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "设置密码");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/resetPassword");
    }

    /**
     * All three passwords are hashed separately. If confirmPassword differs from newPassword, two
     * different digests are sent and no check happens here.
     */
    public static void updatePassword(String oldPassword, String newPassword, String confirmPassword, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("oldPassword", Utils.getMD5(oldPassword));
        body.add("newPassword", Utils.getMD5(newPassword));
        body.add("confirmPassword", Utils.getMD5(confirmPassword));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/updatePassword").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "修改密码");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/updatePassword");
    }

    /**
     * headPic is sent as a plain form string. Any upload of the image itself has to happen
     * beforehand, for example through upload.
     */
    public static void uploadHeadPic(String headPic, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("headPic", headPic);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/uploadHeadPic").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "上传头像");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/uploadHeadPic" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void myHome(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/my/myHome").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "个人主页");
        Log.e("Tag", "https://api.study.example/studyapp/api/my/myHome" + getValue(body.build()));
    }

    /**
     * Sends only the device id, to a different endpoint under the same path as myHome.
     */
    public static void myCenter(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/my/myCenter").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "个人信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/my/myCenter" + getValue(body.build()));
    }

    /**
     * The field name comes from the caller. A key of "deviceId" would put two deviceId fields in
     * the form, since FormBody keeps duplicate names.
     */
    public static void saveInfo(String key, String value, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add(key, value);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/student/saveInfo").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "保存个人");
        Log.e("Tag", "https://api.study.example/studyapp/api/student/saveInfo" + getValue(body.build()));
    }

    /**
     * Sends code and classesId together.
     */
    public static void editClasses(String code, String classesId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("code", code);
        body.add("classesId", classesId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/school/editClasses").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "修改班级");
        Log.e("Tag", "https://api.study.example/studyapp/api/school/editClasses" + getValue(body.build()));
    }

    /**
     * longitude and latitude are boxed Doubles unboxed by the comparison below, so both must be
     * non-null.
     */
    public static void schoolList(String search, int pageIndex, Double longitude, Double latitude, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("search", search);
        body.add("pageIndex", String.valueOf(pageIndex));
        // Coordinates are sent only when both are nonzero. For example (0.0, 31.2) omits both
        // fields, while (121.4, 31.2) sends longitude "121.4" and latitude "31.2".
        if (longitude != 0.0 && latitude != 0.0) {
            body.add("longitude", String.valueOf(longitude));
            body.add("latitude", String.valueOf(latitude));
        }
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/school/schoolList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "学校列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/school/schoolList" + getValue(body.build()));
    }

    /**
     * type_ids is passed through as one string. Any list format it uses is the caller's choice.
     */
    public static void addSchool(String name, String type_ids, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("name", name);
        body.add("type_ids", type_ids);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/school/addSchool").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "添加我的学校");
        Log.e("Tag", "https://api.study.example/studyapp/api/school/addSchool" + getValue(body.build()));
    }

    /**
     * The integer is sent under the plural field name schoolDegreeIds.
     */
    public static void gradeList(int schoolDegreeIds, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("schoolDegreeIds", String.valueOf(schoolDegreeIds));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/school/gradeList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "年级列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/school/gradeList" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the code.
     */
    public static void classesCode(String code, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("code", code);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/school/classesCode").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "输入班级邀请码");
        Log.e("Tag", "https://api.study.example/studyapp/api/school/classesCode" + getValue(body.build()));
    }

    /**
     * Fetches a list with only the device id.
     */
    public static void helpList(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/helpList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "常见问题列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/helpList" + getValue(body.build()));
    }

    /**
     * Fetches a list with only the device id.
     */
    public static void feedbackTypeList(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/feedbackTypeList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "问题分类列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/feedbackTypeList" + getValue(body.build()));
    }

    /**
     * Adds device details read from Build next to the caller's fields.
     */
    public static void studentFeedback(String app_version, String feedbackTypeId, String content, String mobile, String picture, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("system", "Android");
        // Spaces in the model name become underscores. For example a brand "acme" and model "X 10
        // Pro" give "acme_X_10_Pro".
        body.add("device", Build.BRAND + "_" + Build.MODEL.replace(" ", "_"));
        // The release string follows "Android_", for example "Android_11". userVisit uses no
        // underscore here.
        body.add("os_version", "Android_" + Build.VERSION.RELEASE);
        body.add("app_version", app_version);
        body.add("feedbackTypeId", feedbackTypeId);
        body.add("content", content);
        body.add("mobile", mobile);
        body.add("picture", picture);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/studentFeedback").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "提交问题反馈");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/studentFeedback" + getValue(body.build()));
    }

    /**
     * Sends only the device id and helpId.
     */
    public static void addStudentHelp(String helpId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("helpId", helpId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/addStudentHelp").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "添加问题解决记录");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/addStudentHelp" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void paiTiFeedbackList(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/paiTiFeedbackList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "拍题反馈列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/paiTiFeedbackList" + getValue(body.build()));
    }

    /**
     * template is always "1" here, while commitErrorCorrentionFeedback lets the caller choose it.
     */
    public static void commitPaiTiFeedback(String typeId, int searchId, String timuId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("typeId", typeId);
        body.add("searchId", String.valueOf(searchId));
        body.add("timuId", timuId);
        body.add("template", "1");
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/commitPaiTiFeedback").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "拍题反馈提交");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/commitPaiTiFeedback" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void errorCorrectionFeedbackList(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/errorCorrectionFeedbackList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "纠错反馈列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/errorCorrectionFeedbackList" + getValue(body.build()));
    }

    /**
     * The caller's template integer is sent as its decimal string.
     */
    public static void commitErrorCorrentionFeedback(String typeId, String content, String timuId, int template, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("typeId", typeId);
        body.add("content", content);
        body.add("timuId", timuId);
        body.add("template", String.valueOf(template));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/feedback/commitErrorCorrentionFeedback").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "纠错反馈提交");
        Log.e("Tag", "https://api.study.example/studyapp/api/feedback/commitErrorCorrentionFeedback" + getValue(body.build()));
    }

    /**
     * pageIndex is sent as given, so paging starts wherever the caller starts it.
     */
    public static void messageList(int pageIndex, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("pageIndex", String.valueOf(pageIndex));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/message/messageList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "我的消息");
        Log.e("Tag", "https://api.study.example/studyapp/api/message/messageList" + getValue(body.build()));
    }

    /**
     * Posts one message id. delMessage sends the same fields to a different endpoint.
     */
    public static void updateMessageStatus(int messageId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("messageId", String.valueOf(messageId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/message/updateMessageStatus").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "修改消息状态");
        Log.e("Tag", "https://api.study.example/studyapp/api/message/updateMessageStatus" + getValue(body.build()));
    }

    /**
     * Same form as updateMessageStatus, to the delete endpoint.
     */
    public static void delMessage(int messageId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("messageId", String.valueOf(messageId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/message/delMessage").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "删除消息");
        Log.e("Tag", "https://api.study.example/studyapp/api/message/delMessage" + getValue(body.build()));
    }

    /**
     * pageIndex and subjectId are sent unconditionally, even when zero.
     */
    public static void collectList(int pageIndex, int subjectId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("pageIndex", String.valueOf(pageIndex));
        body.add("subjectId", String.valueOf(subjectId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/collect/collectList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "我的收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/collect/collectList" + getValue(body.build()));
    }

    /**
     * Sends timuId and searchId.
     */
    public static void defaultRelevance(String timuId, int searchId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("searchId", String.valueOf(searchId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/search/defaultRelevance").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "默认收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/search/defaultRelevance" + getValue(body.build()));
    }

    /**
     * Sends the same fields as timuCollect to a separate endpoint and does not touch the inherited
     * refresh flag.
     */
    public static void timuSysCollect(int source, String timuId, int subjectId, int searchId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("source", String.valueOf(source));
        body.add("searchId", String.valueOf(searchId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/collect/timuSysCollect").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "自动收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/collect/timuSysCollect" + getValue(body.build()));
    }

    public static void timuCollect(int source, String timuId, int subjectId, int searchId, ResponseHandler responsHandeler) {
        // Only a positive searchId sets the inherited refresh flag. Nothing here clears it, so it
        // stays true until other code resets it.
        if (searchId > 0) refresh = true;
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("source", String.valueOf(source));
        body.add("searchId", String.valueOf(searchId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/collect/timuCollect").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "题目收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/collect/timuCollect" + getValue(body.build()));
    }

    /**
     * Posts to the same endpoint as timuCollect, with source fixed at "1" and correctId in place
     * of subjectId and searchId.
     */
    public static void timuCollect2(String timuId, int correctId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("source", "1");
        body.add("correctId", String.valueOf(correctId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/collect/timuCollect").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "题目收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/collect/timuCollect" + getValue(body.build()));
    }

    /**
     * Identifies the item by timuId alone.
     */
    public static void cancelCollect(String timuId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/collect/cancelCollect").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "取消收藏");
        Log.e("Tag", "https://api.study.example/studyapp/api/collect/cancelCollect" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void myPractice(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/practice/myPractice").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "我的练习");
        Log.e("Tag", "https://api.study.example/studyapp/api/practice/myPractice" + getValue(body.build()));
    }

    /**
     * The first log line is empty. The label is written into the second line, before the URL.
     */
    public static void practiceList(int pageIndex, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("pageIndex", String.valueOf(pageIndex));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/practice/practiceList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "");
        Log.e("Tag", "每周一练列表 https://api.study.example/studyapp/api/practice/practiceList" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the practice id.
     */
    public static void practiceReport(int practiceId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("practiceId", String.valueOf(practiceId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/practice/practiceReport").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "每周一练详情");
        Log.e("Tag", "https://api.study.example/studyapp/api/practice/practiceReport" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the page index.
     */
    public static void exampaperList(int pageIndex, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("pageIndex", String.valueOf(pageIndex));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/exampaperList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "教师试卷列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/exampaperList" + getValue(body.build()));
    }

    /**
     * Sends only the device id and studentExampaperId.
     */
    public static void exampaperDetail(int studentExampaperId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("studentExampaperId", String.valueOf(studentExampaperId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/exampaperDetail").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "教师试卷详情");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/exampaperDetail" + getValue(body.build()));
    }

    /**
     * Sends only the device id and studentPracticeId.
     */
    public static void getPracticeTimuAndAnswer(int studentPracticeId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("studentPracticeId", String.valueOf(studentPracticeId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/practice/getPracticeTimuAndAnswer").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "每周一练信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/practice/getPracticeTimuAndAnswer" + getValue(body.build()));
    }

    public static void getExampaperTimuIdsAndAnswer(int exampaperId, int studentExampaperId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        // exampaperId is sent only when positive. A caller that has only studentExampaperId passes
        // 0 to leave it out, and studentExampaperId is sent either way.
        if (exampaperId > 0)
            body.add("exampaperId", String.valueOf(exampaperId));
        body.add("studentExampaperId", String.valueOf(studentExampaperId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/getExampaperTimuIdsAndAnswer").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "教师试卷信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/getExampaperTimuIdsAndAnswer" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the exampaper id.
     */
    public static void generateStudentExampaper(int exampaperId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("exampaperId", String.valueOf(exampaperId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/generateStudentExampaper").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "扫码试卷信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/generateStudentExampaper" + getValue(body.build()));
    }

    public static void search(String picture, int subjectId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("picture", picture);
        // Chooses the source field from the inherited token. Null or empty gives "normal". A
        // length of 32 or 36 gives one of two fixed values, and any other length, for example 20,
        // sends no source field at all.
        if (token == null || token.isEmpty()) {
            body.add("source", "normal");
        } else {
            if (token.length() == 32) {
                body.add("source", "cmcc_hjy_fs");
            } else if (token.length() == 36) {
                body.add("source", "cmcc_hjy_qg");
            }
        }
        // A subjectId of 0 or less leaves the field out.
        if (subjectId > 0)
        body.add("subjectId", String.valueOf(subjectId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/search/search").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "搜题");
        Log.e("Tag", "https://api.study.example/studyapp/api/search/search" + getValue(body.build()));
    }

    /**
     * videoCode is sent under the field name videoLog. searchId is added only when positive, while
     * source and time are always sent. The URL path is used exactly as written, matching the
     * logged URL.
     */
    public static void videoLog(String videoCode, String timuId, int searchId, int source, int time, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("videoLog", videoCode);
        body.add("timuId", timuId);
        if (searchId>0)
            body.add("searchId", String.valueOf(searchId));
        body.add("source", String.valueOf(source));
        body.add("time", String.valueOf(time));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/search/viedeoLog").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "视频观看记录");
        Log.e("Tag", "https://api.study.example/studyapp/api/search/viedeoLog" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the page index.
     */
    public static void correctList(int pageIndex, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("pageIndex", String.valueOf(pageIndex));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/correct/correctList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "时间轴列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/correct/correctList" + getValue(body.build()));
    }

    /**
     * Both ids are sent even when zero.
     */
    public static void knowledgeList(int subjectId, int school_degree_id, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("school_degree_id", String.valueOf(school_degree_id));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/correct/knowledgeList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "知识点列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/correct/knowledgeList" + getValue(body.build()));
    }

    /**
     * Sends only the device id and searchId.
     */
    public static void getSearchDetail(int searchId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("searchId", String.valueOf(searchId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/search/getSearchDetail").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "题目详情");
        Log.e("Tag", "https://api.study.example/studyapp/api/search/getSearchDetail" + getValue(body.build()));
    }

    /**
     * The id is sent under the plain field name id.
     */
    public static void timuInfo(int id, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("id", String.valueOf(id));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/correct/timuInfo").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "题目详情");
        Log.e("Tag", "https://api.study.example/studyapp/api/correct/timuInfo" + getValue(body.build()));
    }

    /**
     * String.valueOf on a Boolean picks the Object overload. That gives "true" or "false", and
     * "null" for a null argument instead of an exception.
     */
    public static void correctPractice(String timuId, Boolean isRight, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("isRight", String.valueOf(isRight));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/correct/correctPractice").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "订正练习");
        Log.e("Tag", "https://api.study.example/studyapp/api/correct/correctPractice" + getValue(body.build()));
    }

    /**
     * picture must be non-null because isEmpty is called on it. An empty string leaves the field
     * out, and every other field is always sent. isRight is converted to text the same way as in
     * correctPractice.
     */
    public static void commitCorrect(int source, int sourceId, String answer, String timuId, String similarTimuId, int studentSearchId, Boolean isRight, String picture, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("source", String.valueOf(source));
        body.add("sourceId", String.valueOf(sourceId));
        body.add("answer", answer);
        body.add("timuId", timuId);
        body.add("similarTimuId", similarTimuId);
        body.add("studentSearchId", String.valueOf(studentSearchId));
        body.add("isRight", String.valueOf(isRight));
        if (!picture.isEmpty())
        body.add("picture", picture);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/correct/commitCorrect").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "订正结果");
        Log.e("Tag", "https://api.study.example/studyapp/api/correct/commitCorrect" + getValue(body.build()));
    }

    public static void submitExampaper(int type, int studentExampaperId, Float score, String answerJson, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("studentExampaperId", String.valueOf(studentExampaperId));
        body.add("score", String.valueOf(score));
        body.add("answerJson", answerJson);
        String function = "submitExampaper";
        // A type of 0 sends to saveExampaper, and any other value sends to submitExampaper. The
        // form is the same either way. score is a boxed Float, so 85.5 becomes "85.5" and null
        // becomes "null".
        if (type == 0) {
            function = "saveExampaper";
        }
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/" + function).post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "提交试卷");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/" + function + getValue(body.build()));
    }

    public static void submitPractice(int type, int studentPracticeId, String answerJson, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("studentPracticeId", String.valueOf(studentPracticeId));
        body.add("answerJson", answerJson);
        String function = "submitPractice";
        // A type of 0 saves the practice, and any other value submits it. The form is the same for
        // both.
        if (type == 0) {
            function = "savePractice";
        }
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/practice/" + function).post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "提交练习");
        Log.e("Tag", "https://api.study.example/studyapp/api/practice/" + function + getValue(body.build()));
    }

    /**
     * Sends type and paraId as decimal strings.
     */
    public static void exampaperStatus(int type, int paraId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("type", String.valueOf(type));
        body.add("paraId", String.valueOf(paraId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/exampaper/exampaperStatus").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "消息列表试卷状态");
        Log.e("Tag", "https://api.study.example/studyapp/api/exampaper/exampaperStatus" + getValue(body.build()));
    }

    public static void packageList(String subjectType, int subjectId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        // Calls isEmpty on the inherited token without a null check, so token must be non-null
        // here. With an empty token, subjectType is added and packageList is called. Otherwise
        // packageHjyList gets only deviceId and subjectId.
        if (token.isEmpty()) {
            body.add("subjectType", subjectType);
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/package/packageList").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "套餐列表");
            Log.e("Tag", "https://api.study.example/studyapp/api/package/packageList" + getValue(body.build()));
        }
        else {
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/package/packageHjyList").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "套餐列表");
            Log.e("Tag", "https://api.study.example/studyapp/api/package/packageHjyList" + getValue(body.build()));
        }
    }

    /**
     * Both package ids are sent as decimal strings.
     */
    public static void createOrder(int packageId, int packageActivityId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("packageId", String.valueOf(packageId));
        body.add("packageActivityId", String.valueOf(packageActivityId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/createOrder").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "创建订单");
        Log.e("Tag", "https://api.study.example/studyapp/api/order/createOrder" + getValue(body.build()));
    }

    /**
     * The boxed Double becomes text with the usual Java formatting, so 19.9 is sent as "19.9" and
     * 20.0 as "20.0".
     */
    public static void payMoney(Double payMoney, String payType, String orderId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("payMoney", String.valueOf(payMoney));
        body.add("payType", payType);
        body.add("orderId", orderId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/payMoney").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "支付订单");
        Log.e("Tag", "https://api.study.example/studyapp/api/order/payMoney" + getValue(body.build()));
    }

    /**
     * Reports an order id and pay type to the callback endpoint.
     */
    public static void callBack(String orderId, String payType, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("orderId", orderId);
        body.add("payType", payType);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/callback/callBack").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "支付成功");
        Log.e("Tag", "https://api.study.example/studyapp/api/callback/callBack" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void noPayOrder(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/noPayOrder").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "未支付订单");
        Log.e("Tag", "https://api.study.example/studyapp/api/order/noPayOrder" + getValue(body.build()));
    }

    /**
     * Sends only the device id and the order id.
     */
    public static void cancelOrder(String orderId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("orderId", orderId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/cancelOrder").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "取消订单");
        Log.e("Tag", "https://api.study.example/studyapp/api/order/cancelOrder" + getValue(body.build()));
    }

    public static void myOrder(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        // As in packageList, token must be non-null. An empty token chooses myOrder and any other
        // value chooses myOrderHjy, with the same form.
        if (token.isEmpty()) {
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/myOrder").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "我的订单");
            Log.e("Tag", "https://api.study.example/studyapp/api/order/myOrder" + getValue(body.build()));
        } else {
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/order/myOrderHjy").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "我的订单");
            Log.e("Tag", "https://api.study.example/studyapp/api/order/myOrderHjy" + getValue(body.build()));
        }
    }

    public static void myPackage(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        // An empty inherited token chooses myPackage and any other value chooses myPackageHjy,
        // with the same form. A null token throws NullPointerException.
        if (token.isEmpty()) {
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/package/myPackage").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "我的套餐");
            Log.e("Tag", "https://api.study.example/studyapp/api/package/myPackage" + getValue(body.build()));
        } else {
            Request request = new Request.Builder().url("https://api.study.example/studyapp/api/package/myPackageHjy").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
            Log.e("Tag", "我的套餐");
            Log.e("Tag", "https://api.study.example/studyapp/api/package/myPackageHjy" + getValue(body.build()));
        }
    }

    /**
     * Sends only the device id and the video id.
     */
    public static void getVideoPlayAuth(String videoId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("videoId", videoId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/timu/getVideoPlayAuth").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "视频点播");
        Log.e("Tag", "https://api.study.example/studyapp/api/timu/getVideoPlayAuth" + getValue(body.build()));
    }

    /**
     * The token parameter hides the inherited token field, so the caller's argument is posted and
     * the field is left alone. Only the URL is logged.
     */
    public static void hxyAccount(String token, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("token", token);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/cmcc/thirdAccount").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "贵州和校园");
        Log.e("Tag", "https://api.study.example/studyapp/api/cmcc/thirdAccount");
    }

    /**
     * Same form as hxyAccount, posted to a different thirdAccount path. Here too the token
     * parameter hides the inherited field.
     */
    public static void thirdAccountFs(String token, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("token", token);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/fshjy/thirdAccount").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "广东和教育");
        Log.e("Tag", "https://api.study.example/studyapp/api/fshjy/thirdAccount");
    }

    /**
     * The field name is chosen by the caller, and the value goes to a third thirdAccount path.
     * Only the URL is logged.
     */
    public static void thirdAccount(String key, String value, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add(key, value);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/hjy/thirdAccount").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://api.study.example/studyapp/api/hjy/thirdAccount");
    }

    /**
     * Sends only the device id.
     */
    public static void expirePackage(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/hjy/expirePackage").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://api.study.example/studyapp/api/hjy/expirePackage" + getValue(body.build()));
    }

    /**
     * Sends only the device id and groupBillingId.
     */
    public static void payPackage(String groupBillingId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("groupBillingId", groupBillingId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/hjy/payPackage").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://api.study.example/studyapp/api/hjy/payPackage" + getValue(body.build()));
    }

    /**
     * Posts only access_token to an external OAuth endpoint, with no deviceId. The response goes
     * to a ContentHandler.
     */
    public static void user_info(String access_token, ContentHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", access_token);
        Request request = new Request.Builder().url("https://edu.10086.cn/oauth/openapi/base/user/user_info").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://edu.10086.cn/oauth/openapi/base/user/user_info");
    }

    /**
     * Builds a visit record from the inherited token, operIp, pageVisitTime and userId. deviceId
     * is sent as both sessionId and visitId, operTime as both operTime and enterTime, and pageUrl
     * as sourceUrl, pageUrlPattern and pageUrl.
     */
    public static void userVisit(String operTime, String leaveTime, String pageUrl, String pageTitle, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", token);
        body.add("operTime", operTime);
        body.add("operIp", operIp);
        body.add("pageVisitTime", pageVisitTime);
        body.add("userId", userId);
        body.add("sourceUrl", pageUrl);
        body.add("sessionId", deviceId);
        body.add("enterTime", operTime);
        body.add("leaveTime", leaveTime);
        body.add("pageUrlPattern", pageUrl);
        body.add("pageUrl", pageUrl);
        body.add("pageTitle", pageTitle);
        // Unlike studentFeedback there is no separator, so release "11" gives "Android11".
        body.add("system", "Android" + android.os.Build.VERSION.RELEASE);
        body.add("browser", "1");
        body.add("visitId", deviceId);
        body.add("deviceType", "APP");
        // channel is the four-letter text "null", not a missing value.
        body.add("channel", "null");
        Request request = new Request.Builder().url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userVisit").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userVisit");
    }

    /**
     * pageUrl fills clickId, tagText, pageUrl and pageUrlPattern. The access token comes from the
     * inherited field.
     */
    public static void userClick(String operTime, String pageUrl, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", token);
        body.add("operTime", operTime);
        body.add("dataType", "app");
        body.add("clickId", pageUrl);
        body.add("tagText", pageUrl);
        body.add("pageUrl", pageUrl);
        body.add("pageUrlPattern", pageUrl);
        body.add("channel", "null");
        Request request = new Request.Builder().url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userClick").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userClick");
    }

    /**
     * studyId is sent both as studyId and as visitId. channel is the literal text "null".
     */
    public static void userLearning(String operTime, String studyId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", token);
        body.add("operTime", operTime);
        body.add("studyId", studyId);
        body.add("visitId", studyId);
        body.add("channel", "null");
        Request request = new Request.Builder().url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userLearning").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "全国和教育");
        Log.e("Tag", "https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userLearning");
    }

    /**
     * Sends only the device id.
     */
    public static void findStudentWrongCount(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/findStudentWrongCount").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "错题集列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/findStudentWrongCount" + getValue(body.build()));
    }

    /**
     * Same form as knowledgeList, posted to the wrong-question endpoint.
     */
    public static void wrongKnowledgeList(int subjectId, int school_degree_id, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("school_degree_id", String.valueOf(school_degree_id));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/wrongKnowledgeList").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取知识点列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/wrongKnowledgeList" + getValue(body.build()));
    }

    /**
     * The type parameter is sent under the field name state. knowledgeIds and labelIds are passed
     * through as given.
     */
    public static void findWrongBySubject(int subjectId, String type, int pageIndex, String knowledgeIds, String labelIds, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("state", type);
        body.add("pageIndex", String.valueOf(pageIndex));
        body.add("knowledgeIds", knowledgeIds);
        body.add("labelIds", labelIds);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/findWrongBySubject").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "查看错题");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/findWrongBySubject" + getValue(body.build()));
    }

    public static void findStudentLabel(String timuId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves timuId out and sends
        // only the device id.
        if (!TextUtils.isEmpty(timuId))
        body.add("timuId", timuId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/findStudentLabel").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取标签列表");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/findStudentLabel" + getValue(body.build()));
    }

    /**
     * timuIds is sent as one string. Any separator format it uses is the caller's choice.
     */
    public static void findTimuInfo(String timuIds, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuIds", timuIds);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/findTimuInfo").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取选中的题目信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/findTimuInfo" + getValue(body.build()));
    }

    public static void saveOrUpdateLabel(String timuId, int labelId, String labelName, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        // labelId is sent only when positive, and labelName only when non-empty. With neither, the
        // form holds just deviceId and timuId.
        if (labelId > 0) {
            body.add("labelId", String.valueOf(labelId));
        }
        if (!TextUtils.isEmpty(labelName)) {
            body.add("labelName", labelName);
        }
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/saveOrUpdateLabel").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "修改或新增标签");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/saveOrUpdateLabel" + getValue(body.build()));
    }

    /**
     * labelId is sent even when zero or negative, unlike saveOrUpdateLabel.
     */
    public static void deleteLabel(String timuId, int labelId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("labelId", String.valueOf(labelId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/deleteLabel").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "删除标签");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/deleteLabel" + getValue(body.build()));
    }

    /**
     * Same single timuIds string as findTimuInfo, to the removal endpoint.
     */
    public static void removeWrongs(String timuIds, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("timuIds", timuIds);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/removeWrongs").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "批量移除错题");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/removeWrongs" + getValue(body.build()));
    }

    /**
     * answerJson is passed through unchanged as one field.
     */
    public static void saveWrongAnswer(String answerJson, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("answerJson", answerJson);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/saveWrongAnswer").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "提交题目信息");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/saveWrongAnswer" + getValue(body.build()));
    }

    /**
     * subjectId, type and timuIds are all sent unconditionally.
     */
    public static void findTimuByIds(int subjectId, int type, String timuIds, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("type", String.valueOf(type));
        body.add("timuIds", timuIds);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/findTimuByIds").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取打印预览页面");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/findTimuByIds" + getValue(body.build()));
    }

    /**
     * Sends only the device id and subjectId.
     */
    public static void getWrongKnowledgeStatistics(int subjectId, ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        body.add("subjectId", String.valueOf(subjectId));
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/getWrongKnowledgeStatistics").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "获取知识点统计");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/getWrongKnowledgeStatistics" + getValue(body.build()));
    }

    /**
     * Sends only the device id.
     */
    public static void getLabelStatistics(ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId", deviceId);
        Request request = new Request.Builder().url("https://api.study.example/studyapp/api/wrong/getLabelStatistics").post(body.build()).build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        Log.e("Tag", "错因反思");
        Log.e("Tag", "https://api.study.example/studyapp/api/wrong/getLabelStatistics" + getValue(body.build()));
    }

}
