/*
 * Holds two strings, first and second, fixed at construction; the class adds no meaning to either.
 */
package com.velrevio.velrevio.events.payloads;

public class NamePair {
    private String first;
    private String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
