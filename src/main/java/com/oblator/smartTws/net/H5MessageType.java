/*
 * String codes for messages exchanged with web pages: the "type" and "data" keys, refresh and
 * clear codes, H5Method codes, and the OpenAppPage codes that WebViewManager.openNewH5Activity
 * compares case-insensitively to choose which activity to open.
 */
package com.oblator.smartTws.net;

public class H5MessageType {

    public static final String type = "type";
    public static final String data = "data";
    public static final String REFRESH_COMMENT = "10000";
    public static final String REFRESH_PRAISE = "10001";
    public static final String CLEAR_MESSAGE_LIST = "10002";

    public static final String COMMENT_INFO = "";

    public static class H5Method {

        public static final String TOPIC_COMMENT_INFO = "1000";

        public static final String TOPIC_SHARE_INFO = "1001";
    }

    /**
     * // 打开APP相应的页面 101打开评论, 102打开个人profile页面 ， 103 打开评论（没有点赞）
     */
    public static class OpenAppPage {

        /**
         * // 打开APP相应的页面 101打开评论
         */
        public static final String openAppCommentPage = "101";

        /**
         * // 打开APP相应的页面 102打开个人profile页面
         */
        public static final String openAppProfilePage = "102";

        /**
         * // 打开APP相应的页面 103 打开评论（没有点赞）
         */
        public static final String openAppCommentPageNoPraise = "103";
    }
}
