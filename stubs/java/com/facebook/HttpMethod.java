/*
 * Plain stand-in for the Facebook Android SDK (sign-in service not rebuilt): HTTP method of a
 * Graph request. It signs in the first account of facebook/graph.json and answers Graph requests
 * from that file.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
