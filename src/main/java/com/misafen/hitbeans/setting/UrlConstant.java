/*
 * Holds constant preference names and server endpoints. Fixed endpoints are built once from
 * SERVER, and the getters build per-resource paths by inserting ids into the path. Collection
 * endpoints use plural segments such as "/v1/posts", while single resources use singular ones such
 * as "/v1/post/{id}"; questions are the exception and stay plural.
 */
package com.misafen.hitbeans.setting;

public class UrlConstant {
    /**
     * SHARE_CONTACTS_PRE_NAME and SHARE_TAGS_PRE_NAME hold the same string, so wherever they name
     * storage they point to the same store.
     */
    public static final String SHARE_PRE_NAME = "HitBeans_Prefrences";
    public static final String SHARE_CONTACTS_PRE_NAME = "HitBeans_Tags_Prefrences";
    public static final String SHARE_USER_PRE_NAME = "HitBeans_User_Prefrences";
    public static final String SHARE_DEPARTMENT_PRE_NAME = "HitBeans_Departments_Prefrences";
    public static final String SHARE_TAGS_PRE_NAME = "HitBeans_Tags_Prefrences";
    public static final String SHARE_SYSTEM_PICS_INFO_PRE_NAME = "HitBeans_SystemPics_Prefrences";
    // The "hitbeans.server" system property points runs and tests at another server.
    public static final String SERVER = System.getProperty("hitbeans.server", "http://203.0.113.4:8080");
    public static final String SYSTEM_URL = UrlConstant.SERVER + "/v1/setting";
    public static final String SEARCH_URL = UrlConstant.SERVER + "/v1/search";
    public static final String PASSWORD_URL = UrlConstant.SERVER + "/v1/users/password";
    public static final String LOGIN_URL = UrlConstant.SERVER + "/v1/users/login";
    public static final String HOME_URL = UrlConstant.SERVER + "/v1/dashboard";
    public static final String LIVE_URL = UrlConstant.SERVER + "/v1/posts";
    public static final String ACTIVITY_URL = UrlConstant.SERVER + "/v1/activities";
    public static final String ABOUNT_URL = UrlConstant.SERVER + "/v1/about_us";
    public static final String VERSION_URL = UrlConstant.SERVER + "/v1/version";
    public static final String WALLET_HELP_URL = UrlConstant.SERVER + "/v1/purse_disclaimer";
    public static final String TAGS_URL = UrlConstant.SERVER + "/v1/tags";
    public static final String USER_TAGS_URL = UrlConstant.SERVER + "/v1/users/selected_tags";
    public static final String DEPARTMENT_URL = UrlConstant.SERVER + "/v1/departments";
    public static final String CONTACTS_URL = UrlConstant.SERVER + "/v1/contacts";
    public static final String MESSAGE_URL = UrlConstant.SERVER + "/v1/messages";
    public static final String MESSAGE_MAILS_URL = UrlConstant.SERVER + "/v1/mails";
    public static final String MESSAGE_BOXMAIL_URL = UrlConstant.SERVER + "/v1/mailbox";
    public static final String MESSAGE_BADGE_URL = UrlConstant.SERVER + "/v1/messages/badge";
    public static final String MESSAGE_READ_MARK_URL = UrlConstant.SERVER + "/v1/messages/mark_read";

    /**
     * Ids are concatenated with no URL encoding, so an id containing "/" or "?" alters the path,
     * and a null id yields the segment "null". Example: "7" gives SERVER + "/v1/tag/7/posts".
     */
    public static String getOneTagRelationUrl(String tagID) {
        return SERVER + "/v1/tag/" + tagID + "/posts";
    }

    public static String getOnePostUrl(String postID) {
        return SERVER + "/v1/post/" + postID;
    }

    public static String getOnePostLikeUrl(String postID) {
        return SERVER + "/v1/post/" + postID + "/like";
    }

    public static String getOnePostCollectUrl(String postID) {
        return SERVER + "/v1/post/" + postID + "/favorite";
    }

    public static String getOnePostCommentUrl(String postID) {
        return SERVER + "/v1/post/" + postID + "/comments";
    }

    /**
     * Nests the comment under its post, so both ids are needed; "5" and "12" give SERVER +
     * "/v1/post/5/comment/12".
     */
    public static String getDeleteCommentInOnePostUrl(String postID, String cId) {
        return SERVER + "/v1/post/" + postID + "/comment/" + cId;
    }

    public static String getOneActivityUrl(String aId) {
        return SERVER + "/v1/activity/" + aId;
    }

    public static String getOneActivityCheckInUrl(String aId) {
        return SERVER + "/v1/activity/" + aId + "/check_in";
    }

    public static String getOneActivityPostUrl(String aId) {
        return SERVER + "/v1/activity/" + aId + "/posts";
    }

    /**
     * Uses the activities path nested under one user, unlike the top-level ACTIVITY_URL.
     */
    public static String getPublishedActivity(String uId) {
        return SERVER + "/v1/user/" + uId  + "/activities";
    }

    /**
     * Activity posts nest under the activity, so both ids are needed; "3" and "9" give SERVER +
     * "/v1/activity/3/post/9/like".
     */
    public static String getOneActivityPostLikeUrl(String aId, String pId) {
        return SERVER + "/v1/activity/" + aId + "/post/" + pId + "/like";
    }

    public static String getOneActivityPostCollectUrl(String aId, String pId) {
        return SERVER + "/v1/activity/" + aId + "/post/" + pId + "/favorite";
    }

    public static String getOneActivityPostCommentUrl(String aId, String pId) {
        return SERVER + "/v1/activity/" + aId + "/post/" + pId + "/comments";
    }

    public static String getOneActivityPostCommentDeleteUrl(String aId, String pId, String cId) {
        return SERVER + "/v1/activity/" + aId + "/post/" + pId + "/comment/" + cId;
    }

    /**
     * Bare user path; the user getters below append a sub-resource to this same prefix.
     */
    public static String getCenterUrl(String uId) {
        return SERVER + "/v1/user/" + uId;
    }

    public static String getUserLikedPostUrl(String uId) {
        return SERVER + "/v1/user/" + uId + "/liked_posts";
    }

    public static String getUserSentPostUrl(String uId) {
        return SERVER + "/v1/user/" + uId + "/posts";
    }

    public static String getUserCollectedPostUrl(String uId) {
        return SERVER + "/v1/user/" + uId + "/favorite_posts";
    }

    public static String getUserWalletUrl(String uId) {
        return SERVER + "/v1/user/" + uId + "/purse";
    }

    /**
     * Takes no id and builds the same string on every call.
     */
    public static String getQuestionListUrl() {
        return SERVER + "/v1/questions";
    }

    /**
     * Single questions keep the plural "questions" segment, unlike posts and activities.
     */
    public static String getQuestionDetailUrl(String questionId) {
        return SERVER + "/v1/questions/" + questionId;
    }

    public static String getQuestionAnswerUrl(String questionId) {
        return SERVER + "/v1/questions/" + questionId + "/answers";
    }
}
