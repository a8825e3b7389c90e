/*
 * Declares an empty class with no fields or methods.
 */
package com.brilalin.review.appframe.httpmiddware;

public class DefaultDeviceId {
}
