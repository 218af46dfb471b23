/*
 * Pairs an id with a flag so that the pairs can be kept in hash-based collections keyed by the id.
 */
package es.zenravia.ciclogreen.model.misc;

/**
 * Pairs an Integer id with a boolean flag; equality and hash use only the id.
 */

public class IdFlag {

    private static String TAG = IdFlag.class.toString();

    private Integer value;
    private boolean flag;

    public IdFlag(Integer value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public Integer getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean equals(Object obj) {
        // Because the flag is ignored, a HashSet holding (5, true) reports that it contains (5,
        // false). A null id is equal only to another null id.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IdFlag other = (IdFlag) obj;
        if (value != null) {
            if (!value.equals(other.value))
                return false;
        } else if (other.value != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
