package queues;

/**
 * A queue of fixed capacity: offer refuses an element when the queue is full.
 */
public interface BoundedQueue<E> {
    /**
     * Returns false when full rather than growing.
     */
    boolean offer(E e);

    E poll();

    boolean isEmpty();

    void clear();
}
