/*
 * Offers a static user-agent generator whose body returns null, not a string.
 */
package com.brilalin.review.appframe.httpmiddware;

public class UserAgentUtil {
    public static String generateUserAgent() {
        return null;
    }
}
