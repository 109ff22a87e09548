/*
 * Checks that a Resequencer fed the buckets of one ContractGroup out of order passes them on in
 * the order the contracts were made. It also checks that the Demultiplexer after it hands every
 * bucket on under the group's parent, with the end flag kept only on the last contract's bucket.
 */
package uk.ac.ox.well.t2d.async.contracts;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

public class ResequencerTest {

    @Test
    public void handsOnInGroupOrderAndEndsInputWithTheLastContract() {
        PrimaryContract parent = new PrimaryContract();
        List<String> seen = new ArrayList<>();
        Resequencer<String> resequencer = new Resequencer<>();
        Demultiplexer<String> demultiplexer = new Demultiplexer<>();
        resequencer.setProcessor(demultiplexer);
        demultiplexer.setProcessor(new BasicProcessor() {
            @Override
            public void consume(Contract c, Bucket bucket, boolean endOfInput) {
                // Appends ? when the contract is not the parent and ! when end of input is set, so
                // one list records order, contract and flag together.
                seen.add(bucket.getPayload() + (c == parent ? "" : "?") + (endOfInput ? "!" : ""));
            }
        });
        ContractGroup group = new ContractGroup(parent);
        // Only the third contract is made with true, and the expected list ends input only on its
        // bucket.
        Contract[] contracts = {group.newContract(false), group.newContract(false), group.newContract(true)};
        // Sent as 2, 0, 1, each with its end flag set, so c2 has to wait until c0 and c1 have
        // passed.
        for (int i : new int[] {2, 0, 1}) {
            Bucket<String> bucket = new BucketBase<>();
            bucket.setPayload("c" + i);
            resequencer.consume(contracts[i], bucket, true);
        }
        // c0 and c1 lose their end flags, and no entry carries ?, so all three arrive under the
        // parent.
        assertEquals(List.of("c0", "c1", "c2!"), seen);
    }
}
