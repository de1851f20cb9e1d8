// Stand-in for Minecraft's Holder (1.20.1, SRG names).
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override public T m_203334_() { return value; }
    }
}
