/*
 * Offers a static accessor for common request parameters whose body returns null.
 */
package com.brilalin.review.appframe.httpmiddware;

import java.util.Map;

public class RequestCommonParams {


    public static Map<String, String> getCommonParameters() {

        return null;
    }
}
