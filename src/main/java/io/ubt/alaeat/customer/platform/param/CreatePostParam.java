package io.ubt.alaeat.customer.platform.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a new social-media post: its text and where each image sits in it.
 */
public class CreatePostParam {

    private String content;

    private List<PostImageEmbeddable> images;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Never returns null, so callers can add to the returned list.
     */
    public List<PostImageEmbeddable> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }
}
