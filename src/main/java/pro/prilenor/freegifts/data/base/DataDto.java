package pro.prilenor.freegifts.data.base;

/**
 * Payload block of every response; the answer itself is under content.
 */
public class DataDto<T> {
    /**
     * The type of content comes from the call's Res<T>; the token, for example, is read through
     * getData().getContent().
     */
    private T content;

    public T getContent() {
        return content;
    }
}
