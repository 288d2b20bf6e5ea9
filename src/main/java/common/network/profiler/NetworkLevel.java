package common.network.profiler;

/**
 * How well the network performs, as the accelerated engine judges it. BAD switches every channel
 * to its smaller limit.
 */
public enum NetworkLevel {
    NORMAL,
    BAD,
    NONE
}
