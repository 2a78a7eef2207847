package pro.prilenor.freegifts.data;

/**
 * One category of gifts; subcribed is spelled as the backend sends it.
 */
public class CategoryDto {
    private String id;
    private String name;
    private String preview;
    /**
     * The field name is the JSON key, so it must keep this spelling; renaming it would change the
     * key it is read from.
     */
    private boolean subcribed;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public boolean isSubcribed() {
        return subcribed;
    }
}
