package util;

public final class QueueCapacity {
    private QueueCapacity() {
    }

    /** The smallest power of two that is at least value. */
    public static int roundToPowerOfTwo(int value) {
        // 5 gives 1 << 3 = 8, 8 stays 8, and 1 gives 1.
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }
}
