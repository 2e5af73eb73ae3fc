// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.datastructures.hints;

public interface IHintContext extends IHintObservable {
    abstract class Key {
    }

    /** A key named for what it holds; its text is "name(value class)". */
    class KeyOf extends Key {
        private final Class<?> clazz;
        private final String name;

        public KeyOf(Class<?> clazz, String name) {
            this.clazz = clazz;
            this.name = name;
        }

        @Override
        public String toString() {
            return name + "(" + clazz.getName() + ")";
        }
    }

    /** Sets the hint and tells the listeners, also when the value stays the same. */
    void setHint(Key key, Object value);

    <T> T removeHint(Key key);
}
