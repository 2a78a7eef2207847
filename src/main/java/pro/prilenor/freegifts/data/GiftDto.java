/*
 * Holds one gift offer read from the backend's JSON and exposes it through getters only. The class
 * has no setters and no constructor, so every value comes from the parser filling the private
 * fields. Being Serializable lets the whole offer travel in a fragment's argument Bundle to the
 * details screen.
 */
package pro.prilenor.freegifts.data;

import java.io.Serializable;
import java.util.List;

/**
 * One offer (gift); field names are the backend's JSON keys. Serializable, as the details screen
 * receives it as an argument.
 */
public class GiftDto implements Serializable {
    /**
     * Serialization needs every field type to be serializable; a field of a non-serializable type
     * would make passing the offer as an argument fail.
     */
    private long id;
    private String name;
    private String type;
    private String preview_text;
    private String detail_first_text;
    private String detail_second_text;
    private String button_first_text;
    private String button_second_text;
    private String icon;
    private List<String> image_list;
    private int total_action;
    private int show_timer;
    private long date_end;
    private int top;
    private String reward;
    private String price_old;
    private String price_new;
    private String link;
    private String promo_code;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPreview_text() {
        return preview_text;
    }

    public String getDetail_first_text() {
        return detail_first_text;
    }

    public String getDetail_second_text() {
        return detail_second_text;
    }

    public String getButton_first_text() {
        return button_first_text;
    }

    public String getButton_second_text() {
        return button_second_text;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this offer.
     */
    public List<String> getImage_list() {
        return image_list;
    }

    public int getTotal_action() {
        return total_action;
    }

    public int getShow_timer() {
        return show_timer;
    }

    public long getDate_end() {
        return date_end;
    }

    public int getTop() {
        return top;
    }

    public String getReward() {
        return reward;
    }

    public String getPrice_old() {
        return price_old;
    }

    public String getPrice_new() {
        return price_new;
    }

    public String getLink() {
        return link;
    }

    public String getPromo_code() {
        return promo_code;
    }
}
