/*
 * Computes a 128-bit fingerprint of a Jackson JSON tree. The recursive fold method writes each
 * subtree's two-word hash into the resultA and resultB fields, and its caller must read them
 * before the next fold overwrites them. Each leaf starts a fresh Hasher with a kind tag and then
 * feeds its value as 64-bit words. An array feeds its children's fingerprints in order. An object
 * hashes each key and value pair on its own and adds the pair hashes, so member order does not
 * matter. Long strings are cached per instance in a fixed slot table, and the cache hits only on
 * the very same String object.
 */
package org.daldaren.modeling.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BigIntegerNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.FloatNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.util.RawValue;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Computes a 128 bit fingerprint of a Jackson {@link JsonNode} tree using a
 * MurmurHash3 style mixing of 64 bit words. Object members are combined in an
 * order independent way. Returns <code>null</code> for node types that cannot
 * be fingerprinted.
 */
final class JsonFingerprint {
    /**
     * Each node kind and each null variant has its own tag, fed as the first word, so equal
     * payloads of different kinds differ: IntNode 5 feeds INT then 5, while LongNode 5 feeds LONG
     * then 5.
     */
    private static final long OBJECT = 1;
    private static final long ARRAY = 2;
    private static final long TEXT = 3;
    private static final long TEXT_NULL = 4;
    private static final long BINARY = 5;
    private static final long BINARY_NULL = 6;
    private static final long BOOLEAN = 7;
    private static final long NULL = 8;
    private static final long MISSING = 9;
    private static final long SHORT = 10;
    private static final long INT = 11;
    private static final long LONG = 12;
    private static final long BIG_INTEGER = 13;
    private static final long BIG_INTEGER_NULL = 14;
    private static final long FLOAT = 15;
    private static final long DOUBLE = 16;
    private static final long DECIMAL = 17;
    private static final long DECIMAL_NULL = 18;
    private static final long POJO_NULL = 19;

    /**
     * The tag of a {@link RawValue} with String value.
     * 
     * @see POJONode
     */
    private static final long RAW = 20;

    /**
     * Tags the per-member hash inside an object, so a key and value pair is never hashed like a
     * leaf.
     */
    private static final long ENTRY = 21;

    /**
     * Texts at least this long are memoized.
     */
    static final int MEMO_LENGTH = 256;

    /**
     * The slot index masks hashCode with MEMO_SLOTS - 1, which reaches every slot only for a power
     * of two: 1024 - 1 = 1023 keeps the low 10 bits.
     */
    private static final int MEMO_SLOTS = 1024; // must be power of two

    /**
     * Fingerprint data record, 128 bits of signed data.
     */
    static final class NodeFingerprint {
        /**
         * Copied from resultA and resultB at the end of a fold that succeeded.
         */
        final long first;
        final long second;

        NodeFingerprint(long first, long second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof NodeFingerprint))
                return false;
            NodeFingerprint other = (NodeFingerprint) o;
            if (this.first == other.first && this.second == other.second)
                return true;
            return false;
        }

        @Override
        public int hashCode() {
            // Uses only first, which stays consistent with equals because equal fingerprints share
            // first.
            return (int) (this.first ^ (this.first >>> 32));
        }
    }

    private static final class Memo {
        /**
         * Held weakly so a cached text can still be collected; once it is, get() returns null and
         * never matches a live value.
         */
        final WeakReference<String> text;
        final long tag;
        final long first;
        final long second;

        Memo(String text, long tag, long first, long second) {
            this.text = new WeakReference<>(text);
            this.tag = tag;
            this.first = first;
            this.second = second;
        }
    }

    /**
     * A direct-mapped cache: each slot keeps only the last long text that landed there, and a
     * collision replaces it.
     */
    private final Memo[] memo = new Memo[MEMO_SLOTS];

    private long resultA;
    private long resultB;

    /**
     * Returns null if any node anywhere in the tree is rejected; the partial values then left in
     * the result fields are ignored.
     */
    NodeFingerprint of(JsonNode node) {
        return fold(node) ? new NodeFingerprint(this.resultA, this.resultB) : null;
    }

    private boolean fold(JsonNode node) {
        // A Java null child feeds NULL followed by -1, so it differs from a NullNode, which feeds
        // NULL alone.
        if (node == null) {
            this.result(new Hasher().word(NULL).word(-1));
            return true;
        }
        // Classes are compared exactly, so a subclass of any node type below falls through to
        // rejection.
        Class<?> type = node.getClass();
        if (type == ObjectNode.class) {
            // Addition commutes, so members {a, b} give sumA = A(a) + A(b) in either order;
            // overflow just wraps modulo 2^64.
            long sumA = 0, sumB = 0;
            int size = 0;
            for (Map.Entry<String, JsonNode> entry : ((ObjectNode) node).properties()) {
                // The recursive fold overwrites resultA and resultB, so the value's hash is saved
                // before the entry hash replaces them.
                if (!this.fold(entry.getValue()))
                    return false;
                long valueA = this.resultA;
                long valueB = this.resultB;
                Hasher h = new Hasher().word(ENTRY);
                text(h, entry.getKey());
                this.result(h.word(valueA).word(valueB));
                sumA += this.resultA;
                sumB += this.resultB;
                size++;
            }
            // Size is fed along with the sums, so an empty object hashes OBJECT, 0, 0, 0.
            this.result(new Hasher().word(OBJECT).word(size).word(sumA).word(sumB));
            return true;
        }
        if (type == ArrayNode.class) {
            // The length goes in first and each child's two words follow in sequence, so element
            // order changes the result.
            Hasher h = new Hasher().word(ARRAY).word(node.size());
            for (JsonNode child : (ArrayNode) node) {
                if (!this.fold(child))
                    return false;
                h.word(this.resultA).word(this.resultB);
            }
            this.result(h);
            return true;
        }
        if (type == TextNode.class) {
            String value = node.textValue();
            if (value == null) {
                this.result(new Hasher().word(TEXT_NULL));
            } else {
                memoText(TEXT, value);
            }
            return true;
        }
        if (type == IntNode.class) {
            this.result(new Hasher().word(INT).word(node.intValue()));
            return true;
        }
        if (type == DoubleNode.class) {
            // doubleToLongBits maps every NaN to one bit pattern, while 0.0 and -0.0 keep distinct
            // bits.
            this.result(new Hasher().word(DOUBLE).word(Double.doubleToLongBits(node.doubleValue())));
            return true;
        }
        if (type == LongNode.class) {
            this.result(new Hasher().word(LONG).word(node.longValue()));
            return true;
        }
        if (type == BooleanNode.class) {
            this.result(new Hasher().word(BOOLEAN).word(node.booleanValue() ? 1 : 0));
            return true;
        }
        if (type == NullNode.class) {
            this.result(new Hasher().word(NULL));
            return true;
        }
        if (type == POJONode.class) {
            Object value = ((POJONode) node).getPojo();
            if (value == null) {
                this.result(new Hasher().word(POJO_NULL));
                return true;
            }
            // Only a RawValue holding a String is accepted; any other POJO rejects the whole tree.
            if (value.getClass() == RawValue.class && ((RawValue) value).rawValue() instanceof String) {
                this.memoText(RAW, (String) ((RawValue) value).rawValue());
                return true;
            }
            return false;
        }
        if (type == ShortNode.class) {
            this.result(new Hasher().word(SHORT).word(node.shortValue()));
            return true;
        }
        if (type == FloatNode.class) {
            // The int bits are sign-extended to long when passed to word.
            this.result(new Hasher().word(FLOAT).word(Float.floatToIntBits(node.floatValue())));
            return true;
        }
        if (type == BigIntegerNode.class) {
            BigInteger value = node.bigIntegerValue();
            if (value == null) {
                this.result(new Hasher().word(BIG_INTEGER_NULL));
            } else {
                this.result(bytes(new Hasher().word(BIG_INTEGER), value.toByteArray()));
            }
            return true;
        }
        if (type == DecimalNode.class) {
            BigDecimal value = node.decimalValue();
            if (value == null) {
                this.result(new Hasher().word(DECIMAL_NULL));
            } else {
                // Canonicalizes so 1.50 and 1.5 both become unscaled 15 with scale 1, and every
                // zero, such as 0.00, maps to ZERO with scale 0.
                BigDecimal canonical = value.signum() == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
                this.result(bytes(new Hasher().word(DECIMAL).word(canonical.scale()),
                        canonical.unscaledValue().toByteArray()));
            }
            return true;
        }
        if (type == BinaryNode.class) {
            byte[] data = ((BinaryNode) node).binaryValue();
            if (data == null) {
                this.result(new Hasher().word(BINARY_NULL));
            } else {
                this.result(bytes(new Hasher().word(BINARY), data));
            }
            return true;
        }
        if (type == MissingNode.class) {
            this.result(new Hasher().word(MISSING));
            return true;
        }
        return false; // other types: gracefully reject
    }

    private void memoText(long tag, String value) {
        // Short texts are cheap enough to rehash on every call.
        if (value.length() < MEMO_LENGTH) {
            this.result(text(new Hasher().word(tag), value));
            return;
        }
        // The low 10 bits of String.hashCode choose the slot.
        int slot = value.hashCode() & (MEMO_SLOTS - 1);
        Memo cached = this.memo[slot];
        // A hit needs the same String instance and the same tag, so an equal copy is rehashed and
        // replaces the slot, and TEXT and RAW never share an entry.
        if (cached != null && cached.tag == tag && cached.text.get() == value) { // intentional == compare
            this.resultA = cached.first;
            this.resultB = cached.second;
        } else {
            this.result(text(new Hasher().word(tag), value));
            this.memo[slot] = new Memo(value, tag, this.resultA, this.resultB);
        }
    }

    private static Hasher text(Hasher h, String s) {
        // The length goes first, so "a" and "a\0" differ even though the tail is zero-padded. For
        // "abcde", chars a to d fill one word and 'e' sits alone in the low 16 bits of a tail
        // word.
        int n = s.length();
        h.word(n);
        int i = 0;
        for (; i + 4 <= n; i += 4) {
            h.word((long)s.charAt(i) |
                   (long)s.charAt(i + 1) << 16 |
                   (long)s.charAt(i + 2) << 32 |
                   (long)s.charAt(i + 3) << 48);
        }
        if (i < n) {
            long w = 0;
            for (int shift = 0; i < n; i++, shift += 16)
                w |= (long)s.charAt(i) << shift;
            h.word(w);
        }
        return h;
    }

    /**
     * The length goes first, then eight bytes per word in little-endian order. The 0xff mask stops
     * sign extension, so byte -1 adds 0xff rather than all ones.
     */
    private static Hasher bytes(Hasher h, byte[] data) {
        int n = data.length;
        h.word(n);
        int i = 0;
        for (; i + Long.BYTES <= n; i += Long.BYTES) {
            long w = 0;
            for (int j = 0; j < Long.BYTES; j++)
                w |= ((long)data[i + j] & 0xff) << (8 * j);
            h.word(w);
        }
        if (i < n) {
            long w = 0;
            for (int shift = 0; i < n; i++, shift += 8)
                w |= ((long)data[i] & 0xff) << shift;
            h.word(w);
        }
        return h;
    }

    /**
     * finish mutates the Hasher, so each Hasher is finished once and then dropped.
     */
    private void result(Hasher h) {
        h.finish();
        this.resultA = h.hash1;
        this.resultB = h.hash2;
    }

    /**
     * Buffers one word and mixes each pair of words as one 128-bit block, in the manner of the
     * MurmurHash3 x64 128-bit body, starting from a seed of zero in both halves.
     */
    private static final class Hasher {
        private static final long C1 = 0x87c37b91114253d5L;
        private static final long C2 = 0x4cf5ad432745937fL;

        long hash1;
        long hash2;
        private long pending;
        private boolean hasPending;
        /**
         * Counts words fed and stands in for the byte length in finalization, so feeding 0 and
         * feeding nothing still differ.
         */
        private long words;

        Hasher word(long value) {
            this.words += 1;
            if (!this.hasPending) {
                this.pending = value;
                this.hasPending = true;
                return this;
            }
            // Two words make a full block, mix it in:
            this.hasPending = false;
            long first = this.pending;
            long second = value;
            first *= C1;
            first = Long.rotateLeft(first, 31);
            first *= C2;
            this.hash1 ^= first;
            this.hash1 = Long.rotateLeft(this.hash1, 27);
            this.hash1 += this.hash2;
            this.hash1 = this.hash1 * 5 + 0x52dce729;
            second *= C2;
            second = Long.rotateLeft(second, 33);
            second *= C1;
            this.hash2 ^= second;
            this.hash2 = Long.rotateLeft(this.hash2, 31);
            this.hash2 += this.hash1;
            this.hash2 = this.hash2 * 5 + 0x38495ab5;
            return this;
        }

        void finish() {
            // With an odd word count the leftover word is mixed only into hash1, as a MurmurHash3
            // tail would be.
            if (this.hasPending) { // output tail and finalization is as in MurmurHash3:
                long vA = this.pending;
                vA *= C1;
                vA = Long.rotateLeft(vA, 31);
                vA *= C2;
                this.hash1 ^= vA;
            }
            this.hash1 ^= this.words;
            this.hash2 ^= this.words;
            this.hash1 += this.hash2;
            this.hash2 += this.hash1;
            this.hash1 = fmix(this.hash1);
            this.hash2 = fmix(this.hash2);
            this.hash1 += this.hash2;
            this.hash2 += this.hash1;
        }

        /**
         * The 64-bit finalizer spreads every input bit over the whole output through shifts and
         * multiplies.
         */
        private static long fmix(long x) {
            x ^= x >>> 33;
            x *= 0xff51afd7ed558ccdL;
            x ^= x >>> 33;
            x *= 0xc4ceb9fe1a85ec53L;
            x ^= x >>> 33;
            return x;
        }
    }
}
