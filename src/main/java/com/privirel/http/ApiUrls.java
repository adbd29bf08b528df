/*
 * Holds the server endpoint URLs, each formed by adding a path to HttpAction.DOMAIN once, when the
 * class initialises. The two mutable static fields keep a session cookie and a user token that any
 * code can read or overwrite. The nested classes group the share-photo and avatar endpoints.
 */
package com.privirel.http;

import com.privirel.lucky.actions.HttpAction;

public class ApiUrls {

    /**
     * Both start empty and are plain static fields with no synchronisation.
     */
    public static String sessionCookie = "";
    public static String userToken = "";

    public static final String loginUrl = HttpAction.DOMAIN + "user/login";
    public static final String logoutUrl = HttpAction.DOMAIN + "user/logout";
    public static final String registerUrl = HttpAction.DOMAIN + "user/reg";
    public static final String treasureIndexUrl = HttpAction.DOMAIN + "bao/index";
    public static final String userIndexUrl = HttpAction.DOMAIN + "user/index";
    public static final String inviteRuleUrl = HttpAction.DOMAIN + "invite/rule";
    /**
     * Equal to the base domain itself.
     */
    public static final String domainUrl = HttpAction.DOMAIN + "";
    public static final String shareIndexUrl = HttpAction.DOMAIN + "share/index";
    public static final String orderUrl = HttpAction.DOMAIN + "bao/order";

    public static final class ShareUrls{
        public static final String photoUrl = HttpAction.DOMAIN + "share/photo";
    }

    public static final class AvatarUrls {
        public static final String avatarUrl = HttpAction.DOMAIN + "user/avator";
    }

}
