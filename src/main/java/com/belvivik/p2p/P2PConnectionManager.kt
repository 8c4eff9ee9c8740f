package com.belvivik.p2p

import app.util.JsonConverter

/**
 * P2P Connection Manager: Manages the creation, retrieval, and lifecycle of P2P connections.
 * It maintains a pool of active connections, one per device.
 */
object P2PConnectionManager {
    // The names some callers use
    val instance get() = this
    fun connect(connectParams: P2PConnectParams) = getOrCreateConnection(connectParams)
    fun getLogPath() = logPath

    /**
     * Passed to every connection created later: it looks up a device's current key (dsk) by its
     * id. It stays null until initialize runs, so connections made before that get null.
     */
    private var updateHandler: ((String) -> String?)? = null
    @get:JvmName("logPath")
    lateinit var logPath: String
    private val connections = mutableListOf<P2PConnection>()

    /**
     * Initializes the P2P system with a log path and an update handler.
     */
    fun initialize(logPath: String, dskUpdateHandler: (String) -> String?) {
        // logPath is lateinit, so reading it before initialize throws
        // UninitializedPropertyAccessException.
        this.logPath = logPath
        this.updateHandler = dskUpdateHandler

        val initConfig = mutableMapOf<String, Any>(
            "InitString" to "EBGJFNBBKKJFGJJGEFGGFEELHONEHDNJHJFDBODBAOJIKIKDCNBMDEOOHDKDJDKEBGMMLMCFPPMN:1oVBtfX0MqnH"
        )

        // When this check passes, the log path goes into the native config as APILogFile.
        // Otherwise the old log file is deleted instead.
        if (com.blankj.utilcode.util.SPStaticUtils.getBoolean("p2p_report")) {
            initConfig["APILogFile"] = logPath
        } else {
            com.blankj.utilcode.util.FileUtils.delete(logPath)
        }

        // Initialize the native connection core with the configuration JSON
        WKP2PConnection.initialize(JsonConverter.toJson(initConfig))
    }

    /**
     * Gets an existing P2P connection or creates a new one based on the provided parameters.
     * Connections are pooled by baseDid.
     */
    fun getOrCreateConnection(connectParams: P2PConnectParams): P2PConnection {
        // The lock makes lookup and insertion one step, so concurrent callers with the same
        // baseDid share a single pooled instance.
        synchronized(this) {
            // Attempt to find an existing connection with the same baseDid
            var connection = connections.firstOrNull { it.connectParams.baseDid == connectParams.baseDid }
            
            // Matching is by baseDid only. A later call with a different version returns the
            // existing connection unchanged.
            if (connection == null) {
                // Not found, create a new connection instance
                connection = createConnection(connectParams)
                connections.add(connection)
            }
            return connection
        }
    }

    /**
     * Factory method to create the specific P2P protocol implementation based on version.
     */
    fun createConnection(connectParams: P2PConnectParams): P2PConnection {
        // This when has no else branch, so adding a P2PVersion without a branch here fails to
        // compile.
        return when (connectParams.version) {
            P2PVersion.V1 -> XmP2PConnection(connectParams, updateHandler)
            P2PVersion.V2 -> WKP2PConnection(connectParams, updateHandler)
        }
    }

    /**
     * Closes all pooled P2P connections and clears the pool.
     */
    fun disconnectAll() {
        synchronized(this) {
            // The native break comes before the individual closes. The pool is cleared only after
            // every close returns.
            WKP2PConnection.connectBreak()
            connections.forEach { it.close() }
            connections.clear()
        }
    }
}
