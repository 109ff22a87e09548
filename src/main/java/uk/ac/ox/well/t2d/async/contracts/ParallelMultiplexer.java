/*
 * Splits each incoming contract into single-bucket child contracts of one ContractGroup and runs
 * each child's downstream call as a task on that contract's own thread pool. State for a contract
 * lives in a Fanout until the bucket flagged as end of input arrives. That call closes the group,
 * shuts the pool down and waits for every task.
 */
package uk.ac.ox.well.t2d.async.contracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Hands each bucket on in its own child contract of one group per incoming contract, on a small
 * thread pool. The call that ends the input returns once every task is done and rethrows the first
 * failure.
 */
public class ParallelMultiplexer extends BasicProcessor {

    /**
     * State for one incoming contract: the group whose children it makes, a pool of at least two
     * daemon threads, and the task futures in submission order.
     */
    private static class Fanout {
        final ContractGroup group;
        final ExecutorService pool = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
        final List<Future<?>> tasks = new ArrayList<>();

        Fanout(Contract c) {
            group = new ContractGroup(c);
        }
    }

    private final Map<Contract, Fanout> fanouts = new ConcurrentHashMap<>();

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        Fanout fanout = fanouts.computeIfAbsent(c, Fanout::new);
        Contract child = fanout.group.newContract(endOfInput);
        // Each child carries exactly one bucket, so the task always passes end of input as true.
        // Every child therefore ends with its bucket, which is what ContractGroup.end counts in a
        // Demultiplexer downstream.
        fanout.tasks.add(fanout.pool.submit(() -> getProcessor().consume(child, bucket, true)));
        if (!endOfInput) {
            return;
        }
        // The entry is removed first, so a later bucket for the same contract starts a new group
        // and pool. Shutdown still lets queued tasks run.
        fanouts.remove(c);
        fanout.pool.shutdown();
        RuntimeException failure = null;
        // Waits in submission order, so the failure rethrown is the first in that order, not in
        // time; later tasks are still awaited, and a checked cause is wrapped.
        for (Future<?> task : fanout.tasks) {
            try {
                task.get();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(ie);
            } catch (ExecutionException ee) {
                if (null == failure) {
                    failure = ee.getCause() instanceof RuntimeException re ? re : new RuntimeException(ee.getCause());
                }
            }
        }
        if (null != failure) {
            throw failure;
        }
    }
}
