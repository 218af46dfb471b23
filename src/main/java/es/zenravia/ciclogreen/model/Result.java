package es.zenravia.ciclogreen.model;

/**
 * This class wraps responses from the API
 */
public class Result {

    static {
        Result.class.toString();
    }

    /**
     * Response code.
     */
    private int code = 0;

    /**
     * Response value.
     */
    private Object value = null;

    /**
     * Creates a result.
     *
     * @param code  Response code.
     * @param value Response value.
     */
    public Result(int code, Object value) {
        this.setCode(code);
        this.setValue(value);
    }

    public final int getCode() {
        return this.code;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    /**
     * Uses code -1 and a fixed message as the value.
     */
    public static Result unknownError() {
        return new Result(-1, "Unknown Error");
    }
}
