/*
 * Error part of each Res, filled in by Gson. BaseCallback acts on code and treats 0 as success.
 */
package pro.prilenor.freegifts.data.base;

public class ErrorDto {
    private int code;
    private String text;
    private String reason;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getReason() {
        return reason;
    }
}
