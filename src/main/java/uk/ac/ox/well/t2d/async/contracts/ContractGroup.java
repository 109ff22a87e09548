package uk.ac.ox.well.t2d.async.contracts;

import uk.ac.ox.well.t2d.async.Contract;

/**
 * Numbered child contracts of one parent. The group is closed once its last contract is made.
 */
public class ContractGroup {

    protected final Contract parent;

    private int size = 0;

    private boolean closed = false;

    private int ended = 0;

    public ContractGroup(Contract parent) {
        this.parent = parent;
    }

    public synchronized Contract newContract(boolean last) {
        if (closed) {
            throw new IllegalStateException("The last contract of this group was already made");
        }
        closed = last;
        return new Member(size++);
    }

    public Contract getParent() {
        return parent;
    }

    public synchronized boolean isLast(int index) {
        return closed && index == size - 1;
    }

    /** Counts one more ended contract; true once every contract of the closed group has ended. */
    synchronized boolean end() {
        ended++;
        return closed && ended == size;
    }

    public class Member extends Contract {

        private final int index;

        Member(int index) {
            super(parent);
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public ContractGroup getGroup() {
            return ContractGroup.this;
        }
    }
}
