/*
 * The two kinds an EngineStatus is built with, each set by one of its factory methods.
 */
package com.velrevio.velrevio.chatengine.events;

enum EngineStatusType {
    ENGINE_INITIALIZED,
    ENGINE_STATUS
}
