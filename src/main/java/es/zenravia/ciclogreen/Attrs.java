/*
 * Holds one public, shared array of integer attribute identifiers, defined once for reuse.
 */
package es.zenravia.ciclogreen;

public final class Attrs {
    public static final int[] ids = new int[] {0x010100d4,
            0x7f04043b,
            0x7f04043c,
            0x7f04043d,
            0x7f04043e,
            0x7f04043f,
            0x7f040440,
            0x7f04044a};
}
