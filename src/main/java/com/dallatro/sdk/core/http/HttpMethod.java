/*
 * Verbs perform sends by name(); only POST writes a body.
 */
package com.dallatro.sdk.core.http;

public enum HttpMethod {
    GET, POST
}
