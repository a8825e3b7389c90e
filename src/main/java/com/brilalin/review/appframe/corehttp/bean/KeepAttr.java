/*
 * Declares an empty interface with no members for types to implement.
 */
package com.brilalin.review.appframe.corehttp.bean;

public interface KeepAttr {
}
