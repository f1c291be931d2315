/*
 * Describes a request as both an HTTP message and a coroutine scope, exposing its request, call,
 * URL and attributes.
 */
package app.http;

import attributes.Attributes;

import call.HttpCall;

import coroutines.CoroutineScope;

import http.HttpMessage;
import http.HttpRequest;
import http.Url;

import kotlin.coroutines.CoroutineContext;

public interface HttpRequestData extends HttpMessage, CoroutineScope {


    @Override
    public CoroutineContext getCoroutineContext();

    public abstract HttpRequest getRequest();

    public abstract HttpCall getCall();

    public abstract Url getUrl();

    public abstract Attributes getAttributes();

    public abstract static class ContextHelper {

        /**
         * The request's coroutine context is read from its call, so work for the request runs in
         * the call's context.
         */
        public static CoroutineContext coroutineContextOf(HttpRequestData requestData) {
            return requestData.getCall().getCoroutineContext();
        }
    }
}
