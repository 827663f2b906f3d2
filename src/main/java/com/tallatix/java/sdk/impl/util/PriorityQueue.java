package com.tallatix.java.sdk.impl.util;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Objects ordered by priority, highest first; equal priorities keep their order of adding.
 * All methods are synchronized, as the dispatchers add and take from different threads.
 */
public class PriorityQueue {

    private final LinkedList<Node> mNodes = new LinkedList<Node>();

    public static class Node {
        private final double mPriority;
        private final Object mObject;

        Node(double priority, Object object) {
            mPriority = priority;
            mObject = object;
        }

        public double getPriority() {
            return mPriority;
        }

        public Object getObject() {
            return mObject;
        }
    }

    public synchronized void add(double priority, Object object) {
        ListIterator<Node> it = mNodes.listIterator();
        while (it.hasNext()) {
            if (it.next().mPriority < priority) {
                it.previous();
                break;
            }
        }
        it.add(new Node(priority, object));
    }

    /**
     * Removes and returns the node of highest priority, or null when the queue is empty.
     */
    public synchronized Node next() {
        return mNodes.isEmpty() ? null : mNodes.removeFirst();
    }

    public synchronized boolean hasNext() {
        return !mNodes.isEmpty();
    }

    public synchronized int size() {
        return mNodes.size();
    }
}
