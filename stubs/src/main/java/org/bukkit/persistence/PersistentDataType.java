// Stand-in for Paper's org.bukkit.persistence.PersistentDataType (see README: stubs/).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);

    /**
     * Unlike Paper's interface, this one has no toPrimitive or fromPrimitive, so values are stored
     * unconverted.
     */
    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    // A type stored as itself.
    final class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Primitive(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
