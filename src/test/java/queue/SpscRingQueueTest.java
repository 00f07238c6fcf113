/*
 * Checks SpscRingQueue's FIFO order, its refusal when full, its rejection of null and its clear.
 * Built with 3, the queue still accepts four offers before refusing a fifth. The fill-and-drain
 * round runs three times, so later rounds reuse slots emptied by earlier ones.
 */
package queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpscRingQueueTest {
    @Test
    public void keepsFifoOrderAcrossWrapAroundAndRefusesWhenFull() {
        SpscRingQueue<Integer> queue = new SpscRingQueue<>(3);
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < 4; i++) {
                assertTrue(queue.offer(round * 10 + i));
            }
            assertFalse(queue.offer(99));
            for (int i = 0; i < 4; i++) {
                assertEquals(Integer.valueOf(round * 10 + i), queue.poll());
            }
            // A drained queue returns null rather than blocking or throwing.
            assertNull(queue.poll());
        }
    }

    @Test(expected = NullPointerException.class)
    public void refusesNull() {
        new SpscRingQueue<Integer>(4).offer(null);
    }

    @Test
    public void clearEmptiesTheQueue() {
        SpscRingQueue<String> queue = new SpscRingQueue<>(8);
        queue.offer("a");
        queue.offer("b");
        queue.clear();
        assertTrue(queue.isEmpty());
        assertNull(queue.poll());
    }
}
