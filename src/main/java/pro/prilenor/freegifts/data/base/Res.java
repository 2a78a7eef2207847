/*
 * Gson target for every backend response: a data payload plus an error object.
 */
package pro.prilenor.freegifts.data.base;

public class Res<T> {
    private DataDto<T> data;
    private ErrorDto error;

    public ErrorDto getError() {
        return error;
    }

    public DataDto<T> getData() {
        return data;
    }
}
