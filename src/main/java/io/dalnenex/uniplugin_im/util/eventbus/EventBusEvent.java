package io.dalnenex.uniplugin_im.util.eventbus;

/**
 * A code telling the subscriber what happened, with optional data.
 */
public class EventBusEvent<T> {
    private final int code;
    private final T data;

    public EventBusEvent(int code) {
        this(code, null);
    }

    public EventBusEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
