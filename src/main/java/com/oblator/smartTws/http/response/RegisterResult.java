package com.oblator.smartTws.http.response;

/**
 * Data of a /userinfoDatas/register reply; its callers read only the reply's code.
 */
public class RegisterResult {
}
