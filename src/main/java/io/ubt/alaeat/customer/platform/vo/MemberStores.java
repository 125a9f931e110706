/*
 * Bundles the shop list with the member's favourite and recent shop ids so one result can be
 * compared as a whole. equals and hashCode draw on the same three fields through the Objects
 * helpers, so a null list equals another null list.
 */
package io.ubt.alaeat.customer.platform.vo;

import java.util.List;
import java.util.Objects;

/**
 * The shop-list result: the shops plus the ids of the member's favourite and recent shops.
 * Equal when all three lists are equal.
 */
public class MemberStores {

    private List<Store> shopList;
    private List<Long> favoriteShopIds;
    private List<Long> recentShopIds;

    public List<Store> getShopList() {
        return shopList;
    }

    public void setShopList(List<Store> shopList) {
        this.shopList = shopList;
    }

    public List<Long> getFavoriteShopIds() {
        return favoriteShopIds;
    }

    public void setFavoriteShopIds(List<Long> favoriteShopIds) {
        this.favoriteShopIds = favoriteShopIds;
    }

    public List<Long> getRecentShopIds() {
        return recentShopIds;
    }

    public void setRecentShopIds(List<Long> recentShopIds) {
        this.recentShopIds = recentShopIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MemberStores)) {
            return false;
        }
        // The instanceof check also accepts subclasses, and a null argument fails it and returns
        // false.
        MemberStores that = (MemberStores) o;
        return Objects.equals(shopList, that.shopList)
                && Objects.equals(favoriteShopIds, that.favoriteShopIds)
                && Objects.equals(recentShopIds, that.recentShopIds);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal instances hash the same. Changing a list after
        // the object is used as a map key changes its hash.
        return Objects.hash(shopList, favoriteShopIds, recentShopIds);
    }
}
