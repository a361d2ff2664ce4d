/*
 * Engine status message of two kinds, each made by one factory. Only forInitialized sets the flag,
 * so a message from forStatus reports false from getInitialized.
 */
package com.velrevio.velrevio.chatengine.events;

public class EngineStatus {
    private boolean initialized;
    private EngineStatusType type;

    /**
     * Private, so instances come only from forStatus and forInitialized.
     */
    private EngineStatus(EngineStatusType type) {
        this.type = type;
    }

    private EngineStatus(EngineStatusType type, boolean initialized) {
        this.type = type;
        this.initialized = initialized;
    }

    public static EngineStatus forStatus() {
        return new EngineStatus(EngineStatusType.ENGINE_STATUS);
    }

    public static EngineStatus forInitialized(boolean initialized) {
        return new EngineStatus(EngineStatusType.ENGINE_INITIALIZED, initialized);
    }

    public boolean getInitialized() {
        return this.initialized;
    }

    public boolean isStatusType() {
        return this.type == EngineStatusType.ENGINE_STATUS;
    }

    public boolean isInitializedType() {
        return this.type == EngineStatusType.ENGINE_INITIALIZED;
    }
}
