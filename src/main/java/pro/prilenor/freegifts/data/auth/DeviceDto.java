package pro.prilenor.freegifts.data.auth;

/**
 * Answer of the device registration; is_new tells whether the backend has just registered it.
 */
public class DeviceDto {
    /**
     * is_new is the JSON key; the getter is named isNew().
     */
    private boolean is_new;

    public boolean isNew() {
        return is_new;
    }
}
