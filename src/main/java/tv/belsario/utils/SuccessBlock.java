package tv.belsario.utils;

/** A result that carries a success flag and a payload. */
public class SuccessBlock {

    private final boolean success;
    private final Object info;

    public SuccessBlock(boolean success, Object info) {
        this.success = success;
        this.info = info;
    }

    public boolean isSuccessStatus() {
        return success;
    }

    /**
     * May be null; its type is whatever the creator passed.
     */
    public Object getInfo() {
        return info;
    }
}
