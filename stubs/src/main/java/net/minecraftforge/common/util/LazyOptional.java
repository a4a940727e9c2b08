// Stand-in for Forge 1.20.1's LazyOptional.
package net.minecraftforge.common.util;

import java.util.NoSuchElementException;

/**
 * No invalidate, isPresent, map or listeners here, unlike Forge's LazyOptional.
 */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean resolved;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The supplier runs at most once, on first use. */
    private synchronized T value() {
        if (!resolved && supplier != null) {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public T orElseGet(NonNullSupplier<? extends T> other) {
        T present = value();
        return present != null ? present : other.get();
    }

    public T orElseThrow() {
        T present = value();
        if (present == null) {
            throw new NoSuchElementException("empty LazyOptional");
        }
        return present;
    }
}
