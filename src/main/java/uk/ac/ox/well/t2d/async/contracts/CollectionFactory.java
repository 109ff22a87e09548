package uk.ac.ox.well.t2d.async.contracts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplies the collections that a conveyor fills. With reuse (the default) one collection is
 * cleared and handed out again; without it every call gets a new one.
 */
public abstract class CollectionFactory<T extends Collection> {

    protected boolean reuse = true;

    private T last;

    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    public synchronized T newPayload() {
        if (reuse && null != last) {
            last.clear();
            return last;
        }
        last = create();
        return last;
    }

    protected abstract T create();

    public static class ListFactory extends CollectionFactory<List> {
        @Override
        protected List create() {
            return new ArrayList();
        }
    }
}
