/*
 * Keeps key-value entries in insertion order on a doubly linked list of Node objects, with a
 * linear lookup by key, so iteration, eldest and newest follow the order in which keys were first
 * added. putIfAbsent appends at the tail. remove tells every live iterator about a node before
 * unlinking it, so iterators made earlier can move their cursor off that node and keep going.
 * Iterators sit in a weak map, so ones the caller drops can be collected without being
 * unregistered. The ascending and descending iterators stop at whichever node was last in their
 * direction when they were made, while IteratorWithAdditions follows live links and also sees
 * entries added later.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    Node<K, V> head;
    private Node<K, V> tail;

    /**
     * Weak keys let abandoned iterators drop out on their own. RemoveListener does not override
     * equals or hashCode, so each iterator is its own key, and the Boolean value is never read.
     */
    private final WeakHashMap<RemoveListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    /**
     * addEntry and remove keep this in step, so size() needs no walk.
     */
    private int count = 0;

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Starts at the tail and stops at the current head, so entries appended later are not
        // visited.
        DescendingIterator<K, V> it = new DescendingIterator<>(tail, head);
        iterators.put(it, false);
        return it;
    }

    /**
     * The earliest added entry still present, or null when the map is empty.
     */
    public Map.Entry<K, V> eldest() {
        return head;
    }

    /**
     * Scans from head using key.equals and returns null when no node matches.
     */
    protected Node<K, V> find(K key) {
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key))
            node = node.next;
        return node;
    }

    public IterableMap<K, V>.IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions it = new IteratorWithAdditions();
        iterators.put(it, false);
        return it;
    }

    /**
     * The most recently added entry still present, or null when the map is empty.
     */
    public Map.Entry<K, V> newest() {
        return tail;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof IterableMap))
            return false;
        IterableMap<?, ?> that = (IterableMap<?, ?>) other;
        // Checking size first lets maps of different length fail without a walk.
        if (size() != that.size())
            return false;
        Iterator<Map.Entry<K, V>> ours = iterator();
        Iterator<?> theirs = that.iterator();
        // Entries are paired by position, so two maps with the same entries in a different order
        // are not equal.
        while (ours.hasNext() && theirs.hasNext()) {
            Map.Entry<K, V> oursEntry = ours.next();
            Object theirsEntry = theirs.next();
            if ((oursEntry == null && theirsEntry != null)
                    || (oursEntry != null && !oursEntry.equals(theirsEntry)))
                return false;
        }
        // Both iterators must run out together.
        return !(ours.hasNext() || theirs.hasNext());
    }

    /**
     * Appends without checking for an existing key, so callers such as putIfAbsent must look
     * first.
     */
    Node<K, V> addEntry(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        count++;
        Node<K, V> last = tail;
        // An empty list has no tail, so the new node becomes both ends.
        if (last == null)
            head = tail = node;
        else {
            last.next = node;
            node.prev = last;
            tail = node;
        }
        return node;
    }

    public V putIfAbsent(K key, V v) {
        Node<K, V> entry = find(key);
        // An existing key keeps its old value and position, and the new value is dropped.
        if (entry != null)
            return entry.value;
        addEntry(key, v);
        return null;
    }

    public V remove(K key) {
        Node<K, V> ret = find(key);
        if (ret == null)
            return null;
        count--;
        // Listeners run before unlinking, while the node's prev and next still point at the
        // neighbours the iterators step to.
        if (!iterators.isEmpty()) {
            for (RemoveListener<K, V> iter : iterators.keySet())
                iter.onRemoved(ret);
        }
        Node<K, V> prev = ret.prev;
        if (prev != null)
            prev.next = ret.next;
        else
            head = ret.next;
        Node<K, V> next = ret.next;
        if (next != null)
            next.prev = prev;
        else
            tail = prev;
        // The detached node keeps no links into the list.
        ret.next = null;
        ret.prev = null;
        return ret.value;
    }

    @Override
    public int hashCode() {
        int hashcode = 0;
        // Summing entry hashes makes the result independent of order, unlike equals.
        for (Map.Entry<K, V> e : this)
            hashcode += e.hashCode();
        return hashcode;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Example with a, b, c: the iterator holds cursor a and end c. After next() returns a, the
        // cursor is b, and removing b moves it to c. A d appended later is never reached, because
        // iteration stops at c.
        AscendingIterator<K, V> it = new AscendingIterator<>(head, tail);
        iterators.put(it, false);
        return it;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<Map.Entry<K, V>> it = iterator(); it.hasNext(); ) {
            builder.append(it.next().toString());
            if (it.hasNext())
                builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Walks toward the tail. stepBack goes toward the head and is used to pull end back past a
     * removed node.
     */
    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> stop) {
            super(start, stop);
        }

        @Override
        Node<K, V> stepBack(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Mirror of AscendingIterator, where a step forward moves toward the head.
     */
    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> stop) {
            super(start, stop);
        }

        @Override
        Node<K, V> stepBack(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * value is final and setValue throws, so an entry cannot change once added. A new value needs
     * remove and then putIfAbsent.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;

        Node<K, V> prev;
        Node<K, V> next;

        Node(K key, V val) {
            this.key = key;
            value = val;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this)
                return true;
            if (!(other instanceof Node))
                return false;
            Node<?, ?> that = (Node<?, ?>) other;
            return key.equals(that.key) && value.equals(that.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Same XOR formula that Map.Entry uses for a non-null key and value.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }


    /**
     * Starts from the live head and follows next links, so entries appended during iteration are
     * returned too. cursor holds the last entry returned.
     */
    public class IteratorWithAdditions extends RemoveListener<K, V> implements Iterator<Map.Entry<K, V>> {
        private Node<K, V> cursor;
        /**
         * While this is true, the next call returns whatever head is at that moment.
         */
        private boolean atStart = true;

        IteratorWithAdditions() {
        }

        @Override
        void onRemoved(Node<K, V> entry) {
            // If the last returned entry is removed, the cursor falls back to its predecessor, so
            // next() returns the removed node's successor. With no predecessor it goes back to the
            // start, and next() returns the new head.
            if (entry == cursor)
                atStart = (cursor = cursor.prev) == null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                cursor = head;
            } else
                cursor = cursor != null ? cursor.next : null;
            return cursor;
        }

        @Override
        public boolean hasNext() {
            // After the tail has been returned, this is false until another entry is appended, and
            // then it becomes true.
            return atStart ? head != null : cursor != null && cursor.next != null;
        }
    }

    /**
     * cursor is the entry next() will return and end is the last one it may return, both in the
     * direction stepForward defines.
     */
    private static abstract class BaseIterator<K, V> extends RemoveListener<K, V> implements Iterator<Map.Entry<K, V>> {
        Node<K, V> end;
        Node<K, V> cursor;

        BaseIterator(Node<K, V> start, Node<K, V> stop) {
            end = stop;
            cursor = start;
        }

        private Node<K, V> advance() {
            // Stops after end. It also stops at once when the list was empty at creation, which
            // leaves end null.
            return cursor == end || end == null ? null : stepForward(cursor);
        }

        abstract Node<K, V> stepBack(Node<K, V> node);

        abstract Node<K, V> stepForward(Node<K, V> node);

        @Override
        public void onRemoved(Node<K, V> node) {
            // Removing the one node that is both current and last ends the iteration.
            if (end == node && node == cursor) {
                end = cursor = null;
            }
            // Pulls end back one step so the removed node is no longer the stopping point. This
            // runs before the cursor check, so advance sees the new end.
            if (end == node) {
                end = stepBack(end);
            }
            if (cursor == node) {
                // The cursor skips ahead to the removed node's successor in this direction.
                cursor = advance();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> tmp = cursor;
            cursor = advance();
            return tmp;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }
    }


    /**
     * remove notifies each listener for every removed node while that node is still linked.
     */
    public abstract static class RemoveListener<K, V> {
        abstract void onRemoved(Node<K, V> node);
    }

}
