/*
 * Envelope that Gson fills for each API answer, generic over the data type; the shown callers
 * branch on getCode and read getData only on 200.
 */
package com.welnolor.shark.api;

/**
 * Every answer: {"code": 200, "message": "...", "data": ...}. 200 is success, 555 not logged in.
 */
public class BaseEntity<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseEntity{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
