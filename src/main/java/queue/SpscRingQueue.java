/*
 * Bounded single-producer, single-consumer ring buffer kept in the AtomicReferenceArray it
 * extends, whose length is rounded by QueueCapacity so that mask maps ever-growing long indices to
 * slots. offer fills a slot and then advances producerIndex, while poll reads a slot, treats null
 * as empty, advances consumerIndex and nulls the slot. Fullness is judged by whether slots are
 * null, not by comparing indices. producerLimit is a plain field touched only by offer, so one
 * thread must offer and one must poll.
 */
package queue;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import queues.BoundedQueue;

import util.QueueCapacity;

/**
 * SPSC  队列
 *
 * @param <E> 元素类型
 */
public final class SpscRingQueue<E> extends AtomicReferenceArray<E> implements BoundedQueue {

    /**
     * Upper bound on the lookahead, read from a system property with a default of 4096.
     */
    private static final Integer lookaheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final AtomicLong producerIndex;
    final AtomicLong consumerIndex;
    final int mask;
    final int lookAhead;
    /**
     * Producer-side index below which slots are known to be free; it starts at 0, so the first
     * offer checks.
     */
    long producerLimit;

    /**
     * @param capacity 容量
     */
    public SpscRingQueue(int capacity) {
        super(QueueCapacity.roundToPowerOfTwo(capacity));
        //SPSC队列实现的容量必须是2的n次方

        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        // For example capacity 1000 gives an array of 1024 and a lookahead of 250.
        lookAhead = Math.min(capacity / 4, lookaheadStep);
    }

    /**
     * @param index index 下标
     * @return 对应的数组下标
     */
    int indexFor(long index) {
        return maskIndex(index, mask);
    }

    int maskIndex(long index, int mask) {
        // For example, with mask 1023 the index 1025 maps to slot 1.
        return mask & (int) index;
    }


    E elementAt(int index) {
        return get(index);
    }

    @Override
    public void clear() {
        while (poll() != null || !isEmpty()) {

        }
    }

    void setConsumerIndex(long v) {
        consumerIndex.lazySet(v);
    }

    void setElementLazy(int offset, E e) {
        // obviously this method as a standalone is meaningless, as it's
        // used in conjunction with producerIndex and consumerIndex
        // getters/setters. See usages.
        lazySet(offset, e);
    }


    void setProducerIndex(long v) {
        producerIndex.lazySet(v);
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(final Object e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        final int mask = this.mask;

        final long currProducerIndex = producerIndex.get();
        final int offset = maskIndex(currProducerIndex, mask);

        // At the limit, the slot lookAhead positions ahead is checked; if it is null, the consumer
        // has cleared everything up to it in order, so the limit jumps there. Otherwise the queue
        // is full only if the current slot is still occupied.
        if (currProducerIndex >= producerLimit) {
            final long lookAheadElementOffset = currProducerIndex + lookAhead;
            final int lookAheadOffset = maskIndex(lookAheadElementOffset, mask);
            if (null == elementAt(lookAheadOffset)) {
                producerLimit = lookAheadElementOffset;
            } else if (null != elementAt(offset)) {
                return false;
            }
        }
        // The element is written before the index is published, so poll never sees the advanced
        // index ahead of its slot.
        setElementLazy(offset, (E) e);
        setProducerIndex(currProducerIndex + 1);
        return true;
    }


    @Override
    public E poll() {
        final long currConsumerIndex = consumerIndex.get();
        final int offset = indexFor(currConsumerIndex);
        final E e = elementAt(offset);
        if (null == e) {
            return null;
        }
        // The slot is nulled after the index advances, which is what frees it for a later offer.
        setConsumerIndex(currConsumerIndex + 1);
        setElementLazy(offset, null);
        return e;
    }


}
