package com.sellalia.stockmarket;

/**
 * One tab of the market screens: a first-level market type (section = its config section) or a
 * second-level list (id = market id from the config). selected 1 marks the chosen tab.
 */
public class MarketItem {

    private String id;
    private String code;
    private String name;
    private String section;
    /** 1 = chosen tab, 0 = not chosen. */
    public int selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The label shown on the tab, i.e. the name. */
    public String getTitle() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getSelectState() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
