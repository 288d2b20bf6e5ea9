package common.network.profiler;

/**
 * How well the network performs, as the accelerated engine judges it. BAD switches every channel
 * to its smaller limit.
 */
public enum NetworkLevel {
    NORMAL(0),
    BAD(3),
    NONE(4);

    /**
     * The value sent as the network_state request parameter; BAD and NONE keep the engine's
     * quality codes they come from.
     */
    private final int value;

    NetworkLevel(int value) {
        this.value = value;
    }

    public int toIntValue() {
        return value;
    }
}
