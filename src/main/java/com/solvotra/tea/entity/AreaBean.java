package com.solvotra.tea.entity;

/**
 * One region row (province, city or district) of diqu.db; the options picker shows its name.
 */
public class AreaBean {
    private int region_id;
    private String region_name;

    public AreaBean() {
    }

    public AreaBean(int region_id, String region_name) {
        this.region_id = region_id;
        this.region_name = region_name;
    }

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    /**
     * The options picker shows this text for the row, so it returns the plain region name.
     */
    public String getPickerViewText() {
        return region_name;
    }
}
