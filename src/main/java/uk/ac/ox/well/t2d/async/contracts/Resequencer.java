/*
 * Restores creation order for the children of a ContractGroup. Each bucket is held under its
 * member's index in the group's queue, then the queue is drained from the lowest index whose
 * contract has not yet ended. Because consume is synchronized, downstream calls never overlap.
 */
package uk.ac.ox.well.t2d.async.contracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Hands the buckets of a group's contracts on in the order the contracts were made, holding back
 * those that arrive before an earlier contract has ended.
 */
public class Resequencer<T> extends BasicProcessor {

    private record Item(Contract contract, Bucket bucket, boolean endOfInput) {
    }

    private static class Queue {
        int next = 0;
        Map<Integer, List<Item>> held = new HashMap<>();
    }

    private final Map<ContractGroup, Queue> queues = new HashMap<>();

    @Override
    public synchronized void consume(Contract c, Bucket bucket, boolean endOfInput) {
        ContractGroup.Member member = (ContractGroup.Member) c;
        ContractGroup group = member.getGroup();
        Queue queue = queues.computeIfAbsent(group, g -> new Queue());
        queue.held.computeIfAbsent(member.getIndex(), i -> new ArrayList<>())
            .add(new Item(c, bucket, endOfInput));

        // A contract's buckets pass as they come until one ends it, then the next index is
        // drained. Example: children 0 and 1 each send one ending bucket. If 1 arrives first it is
        // only held; when 0 arrives both go on, 0 then 1.
        List<Item> items = queue.held.get(queue.next);
        while (null != items && !items.isEmpty()) {
            Item item = items.remove(0);
            getProcessor().consume(item.contract(), item.bucket(), item.endOfInput());
            if (item.endOfInput()) {
                queue.held.remove(queue.next);
                // The queue is dropped only when the contract just ended is the last of a group
                // already closed.
                if (group.isLast(queue.next)) {
                    queues.remove(group);
                }
                queue.next++;
                items = queue.held.get(queue.next);
            }
        }
    }
}
