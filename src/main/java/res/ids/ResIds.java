/*
 * Holds four fixed int constants, assigned once in the class's static initializer and readable
 * from anywhere.
 */
package res.ids;

public final class ResIds {

    public static final int firstStringId;
    public static final int secondStringId;
    public static final int thirdStringId;
    public static final int fourthStringId;

    static {
        firstStringId = 2131886085;
        secondStringId = 2131886616;
        thirdStringId = 2131886628;
        fourthStringId = 2131886629;
    }
}
