/*
 * Generic response holder with public fields for a status code, a typed payload, a message and a
 * long named now; isSuccess reports true only when code is 0.
 */
package com.brilalin.review.appframe.corehttp.bean;

public class ResBaseModel<T> {

    private static final int CODE_SUCCESS = 0;

    public int code;
    public T data;
    public String message;
    public long now;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "ResBaseModel{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", now=" + now +
                ", data=" + data +
                '}';
    }
}
