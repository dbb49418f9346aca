/*
 * A self-typed marker interface plus base classes that give value-based equals and hashCode.
 * Matcher2 routes equals to a typed matches method, and HashedMatcher routes hashCode to
 * computeHash. The Base classes tie either one to Equatable. ScalarValue, ObjectValue and ValueBox
 * each wrap one value compared by its own equals.
 */
package io.selrera.core.events;

public interface Equatable<T extends Equatable<T>> {

    public static abstract class Matcher2<T> {
        public abstract boolean matches(T other);

        @Override
        public boolean equals(Object other) {
            try {
                // Because of erasure this cast is unchecked, so a wrong type surfaces inside
                // matches, and the resulting ClassCastException becomes false.
                return matches((T)other);
            } catch (ClassCastException e) {
                return false;
            }
        }
    }

    public static abstract class HashedMatcher<T> extends Matcher2<T> {
        public abstract int computeHash();

        @Override
        public int hashCode() {
            return computeHash();
        }
    }

    public static abstract class MatcherBase<T extends MatcherBase<T>> extends Matcher2<T> implements Equatable<T> {

    }

    public static abstract class HashedBase<T extends HashedBase<T>> extends HashedMatcher<T> implements Equatable<T> {

    }

    public static class ScalarValue<T> extends MatcherBase<ScalarValue<T>> {
        public T value;

        public ScalarValue() {
            this.value = null;
        }

        public ScalarValue(T v) {
            this.value = v;
        }

        /**
         * A null value matches only null; otherwise the wrapped value's equals decides.
         */
        public boolean equalsValue(ScalarValue<T> that) {
            if (this.value != null) {
                return this.value.equals(that.value);
            } else {
                return this.value == that.value;
            }
        }

        @Override
        public int hashCode() {
            // Returning 0 for null keeps hashCode consistent with equalsValue.
            if (value == null) {
                return 0;
            } else {
                return value.hashCode();
            }
        }

        @Override
        public boolean matches(ScalarValue<T> other) {
            return equalsValue(other);
        }
    }

    public static class ObjectValue<T> extends HashedBase<ObjectValue<T>> {
        public T value;

        public ObjectValue() {
            this.value = null;
        }

        public ObjectValue(T v) {
            this.value = v;
        }

        @Override
        public int computeHash() {
            if (value == null) {
                // A null value hashes to Integer.MIN_VALUE.
                return Integer.MIN_VALUE;
            } else {
                return value.hashCode();
            }
        }

        public boolean equalsValue(ObjectValue<T> that) {
            if (this.value != null) {
                return this.value.equals(that.value);
            } else {
                return this.value == that.value;
            }
        }

        @Override
        public boolean matches(ObjectValue<T> other) {
            return equalsValue(other);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals goes through Matcher2 to matches, so the value is compared twice.
            if (!super.equals(o)) return false;

            ObjectValue<?> that = (ObjectValue<?>) o;

            return value != null ? value.equals(that.value) : that.value == null;
        }

        @Override
        public int hashCode() {
            // super.hashCode is computeHash, so a value hash h gives 31h + h = 32h; for example,
            // 97 gives 3104. Null gives MIN_VALUE * 31, which wraps back to MIN_VALUE.
            return super.hashCode() * 31 + (value != null ? value.hashCode() : 0);
        }
    }

    public static class ValueBox<T> implements Equatable<ValueBox<T>> {
        public T value;

        public ValueBox() {
            this.value = null;
        }

        public ValueBox(T value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class check, so an instance of a subclass never equals a plain ValueBox.
            if (o == null || getClass() != o.getClass()) return false;

            ValueBox valueBox = (ValueBox) o;

            return value != null ? value.equals(valueBox.value) : valueBox.value == null;

        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }
    }
}
