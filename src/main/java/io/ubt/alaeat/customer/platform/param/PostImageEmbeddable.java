package io.ubt.alaeat.customer.platform.param;

/**
 * One image of a post: its URL (null for an image uploaded with the post) and its 0-based place.
 */
public class PostImageEmbeddable {

    private String url;

    private int index;

    public PostImageEmbeddable(String url, int index) {
        this.url = url;
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }
}
