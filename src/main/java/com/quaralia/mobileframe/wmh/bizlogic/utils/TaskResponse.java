package com.quaralia.mobileframe.wmh.bizlogic.utils;

/**
 * Result of a task: status code, description and response body.
 */
public class TaskResponse {

    /**
     * 0:error code 1:not error code
     */
    public int code;
    /**
     * check() sets this only on failure.
     */
    public String description;
    /**
     * Holds the UserArea JsonObject when check() finds one, and is null otherwise.
     */
    public Object responseObject;
}
