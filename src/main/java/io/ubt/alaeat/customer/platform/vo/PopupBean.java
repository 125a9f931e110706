/*
 * Plain bean describing a launch popup: an id, the image to show, and where a tap leads.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * A launch popup. linkType 1 opens linkUrl, 2 opens the landing page linkLandingPageId.
 */
public class PopupBean {

    private String id;
    private String imageUrl;
    /**
     * A primitive int, so a missing value reads as 0, which matches neither of link types 1 and 2.
     */
    private int linkType;
    private String linkUrl;
    /**
     * Holds an id, not a URL, and is meaningful only when linkType is 2.
     */
    private String linkLandingPageId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkLandingPageId() {
        return linkLandingPageId;
    }

    public void setLinkLandingPageId(String linkLandingPageId) {
        this.linkLandingPageId = linkLandingPageId;
    }
}
