package app.camera.protocol;

/**
 * Shared protocol status value.
 */
public abstract class ProtocolStatus {

    /**
     * A single static value shared across the process; starts at 0 until assigned.
     */
    public static int status;
}
