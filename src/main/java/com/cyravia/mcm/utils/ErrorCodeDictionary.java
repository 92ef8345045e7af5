/*
 * String constants for comparing error values. They hold HTTP status codes as text, such as "404"
 * and "423", plus text markers such as "Read timed out" and "folder conflict".
 */
package com.cyravia.mcm.utils;

public class ErrorCodeDictionary {
    public final static String ERROR_FILE_IS_NOT_FOUND_500 = "500";
    public final static String ERROR_FILE_IS_LOCKED_423 = "423";
    public final static String FORBIDDEN_403 = "403";
    public final static String ERROR_FILE_NOT_FOUND_409 = "409";
    public final static String UNAUTHORIZED_401 = "401";
    public final static String UNPROCESSABLE_ENTITY_422 = "422";
    public final static String NOT_FOUND_404 = "404";
    public final static String IS_FOLDER = "FOLDER";
    public final static String ERROR_TIMEOUT = "time";
    public final static String ERROR_MSG = "errorMessage";
    public final static String ERROR_READ_TIMEOUT = "Read timed out";
    public final static String OPERATION_FAILED = "OPERATION_FAILED";
    public final static String COPYING_FOLDER_CONFLICT = "folder conflict";

}
