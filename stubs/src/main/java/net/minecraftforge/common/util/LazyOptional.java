// Stand-in for Forge's LazyOptional: a capability value made on first use, until invalidated.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public Optional<T> resolve() {
        if (!valid || supplier == null) {
            return Optional.empty();
        }
        if (value == null) {
            // A null result gives empty here and calls the supplier again next time; Forge's
            // LazyOptional throws instead.
            value = supplier.get();
        }
        return Optional.ofNullable(value);
    }

    public boolean isPresent() {
        return resolve().isPresent();
    }

    public T orElse(T other) {
        return resolve().orElse(other);
    }

    public void invalidate() {
        valid = false;
    }
}
