package app.camera.state;

/**
 * Holds four per-channel values and two indices; an index of -1 means unset.
 */
public abstract class ChannelState {

    /**
     * Always exactly four slots; the array reference is final but its elements stay writable.
     */
    public final int[] values = new int[4];
    public int primaryIndex = -1;
    public int secondaryIndex = -1;
}
