package io.ubt.alaeat.customer.platform.vo;

/**
 * An ordering channel of a shop and whether it is on.
 */
public class Channel {

    private String name;
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
