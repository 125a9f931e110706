/*
 * Carries one setting for new posts, the most images allowed, which reads as 0 when unset.
 */
package io.ubt.alaeat.customer.platform.vo;

/**
 * Settings for new social-media posts.
 */
public class PostSettingVo {

    private int maxImageCount;

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }
}
