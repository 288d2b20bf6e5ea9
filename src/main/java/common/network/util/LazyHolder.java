/*
 * Creates the value on the first get, under the holder's lock; if newInstance returns null, the
 * next get tries again.
 */
package common.network.util;

public abstract class LazyHolder<T> {

    public LazyHolder(){

    }

    private T value = null;

    public synchronized T get() {
        if (value == null) {
            value = newInstance();
        }
        return value;
    }

    protected abstract T newInstance();
}
