/*
 * Plain data holder for one bound social account: member id, display name, email, head image url
 * and channel. Each field has a getter and a setter, and nothing is checked.
 */
package io.ubt.alaeat.customer.platform.param;

/**
 * A social account bound to the member.
 */
public class MemberSocialAccountInfo {

    /**
     * Only these two channels can be stored.
     */
    public enum ChannelType {
        FACEBOOK, INSTAGRAM
    }

    /**
     * A boxed Long, so an unset member id stays null rather than 0.
     */
    private Long memberId;
    private String name;
    private String email;
    private String headImageUrl;
    /**
     * Null until set.
     */
    private ChannelType channelType;

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }
}
