/*
 * Splits one "first#second" string into two ints when constructed; only the second value can be
 * changed afterwards.
 */
package hu.alvivia.vonatinfo2.model;

/**
 * Pair of ids parsed from a "first#second" string.
 */
public final class IdPair {

    /**
     * Package-private and without a setter, so it is fixed once the constructor has run.
     */
    int first;
    public final int getFirst() { return first; }

    int second;
    public final int getSecond() { return second; }
    public final void setSecond(int second) { this.second = second; }

    public IdPair(String ids) {
        // The input must hold at least one '#' and two numbers. For example, "12#34" gives
        // first=12 and second=34, and "12#34#56" ignores the 56. "12" or "12#" has no s[1] and
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] s = ids.split("#");
        first = Integer.parseInt(s[0]);
        second = Integer.parseInt(s[1]);

    }
}
