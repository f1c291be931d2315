/*
 * An abstract HTTP response that exposes its call, request and response timestamps, status,
 * protocol version and f_2 content.
 */
package app.http.response;

import call.HttpCall;

import coroutines.CoroutineScope;

import http.HttpMessage;
import http.HttpProtocolVersion;
import http.HttpStatusCode;

import io.ktor.utils.io.f_2;

import util.Timestamp;

public abstract class HttpResponse implements HttpMessage, CoroutineScope {
    public abstract Timestamp getRequestTime();

    public abstract Timestamp getResponseTime();

    public abstract HttpCall getCall();

    public abstract f_2 getContent();

    public abstract HttpStatusCode getStatus();

    public abstract HttpProtocolVersion getVersion();

    @Override
    public String toString() {
        // Finds the request behind this response through ResponseRequests, giving text such as
        // "HttpResponse[<url>, <status>]".
        return "HttpResponse[" + ResponseRequests.requestOf(this).getUrl() + ", " + getStatus() + "]";
    }
}
