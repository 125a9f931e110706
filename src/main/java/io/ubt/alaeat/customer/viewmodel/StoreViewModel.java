/*
 * Keeps store data as LiveData for observers: all stores keyed by id, favorite, recent and nearby
 * subsets, markers, a name lookup, the user location and the selected and highlighted store.
 * updateMemberStores turns a member store response into the id map plus favorite and recent maps
 * built from the same Store objects, and updateNearbyStores does likewise for the nearby map.
 * selectStore and highlightStore both drive the one selected flag on Store. Updates use postValue,
 * so observers receive them on the main thread; onCleared drops every holder, which the null
 * checks in the update methods guard against.
 */
package io.ubt.alaeat.customer.viewmodel;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.Marker;

import io.ubt.alaeat.customer.util.AppSession;
import io.ubt.alaeat.customer.util.DistanceUtils;
import io.ubt.alaeat.customer.platform.vo.MemberStores;
import io.ubt.alaeat.customer.platform.vo.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreViewModel extends ViewModel {

    /**
     * LinkedHashMap keeps insertion order: server list order for storesById, id-list order for
     * favorites and recents.
     */
    MutableLiveData<MemberStores> memberStores;
    MutableLiveData<LinkedHashMap<Long, Store>> storesById;
    MutableLiveData<LinkedHashMap<Long, Store>> favoriteStores;
    MutableLiveData<LinkedHashMap<Long, Store>> recentStores;
    MutableLiveData<LinkedHashMap<Long, Store>> nearbyStores;

    MutableLiveData<Map<Long, Marker>> markers;

    MutableLiveData<Map<String, Store>> storesByName;

    MutableLiveData<Location> location;
    MutableLiveData<Store> highlightedStore;
    MutableLiveData<Store> selectedStore;

    public StoreViewModel() {
        initLiveData();
    }

    /**
     * Map holders start with empty maps so getValue is non-null before the first update; the other
     * holders start with no value.
     */
    private void initLiveData() {
        memberStores = new MutableLiveData<MemberStores>();
        storesById = new MutableLiveData<LinkedHashMap<Long, Store>>(new LinkedHashMap<Long, Store>());
        favoriteStores = new MutableLiveData<LinkedHashMap<Long, Store>>(new LinkedHashMap<Long, Store>());
        recentStores = new MutableLiveData<LinkedHashMap<Long, Store>>(new LinkedHashMap<Long, Store>());
        nearbyStores = new MutableLiveData<LinkedHashMap<Long, Store>>(new LinkedHashMap<Long, Store>());
        markers = new MutableLiveData<Map<Long, Marker>>(new HashMap<Long, Marker>());
        storesByName = new MutableLiveData<Map<String, Store>>(new HashMap<String, Store>());
        location = new MutableLiveData<Location>();
        highlightedStore = new MutableLiveData<Store>();
        selectedStore = new MutableLiveData<Store>();
    }

    /**
     * Appends up to two fixed coming-soon entries, each only when no store already has its id,
     * compared as strings. The given list is changed in place and returned; a null or empty list
     * comes back with nothing added. Example: a list already holding the Baltimore id gets only
     * the Washington entry.
     */
    public List<Store> addComingSoonStores(List<Store> storeList) {

        if (storeList != null && storeList.size() > 0) {
            List<Store> addComingSoon = new ArrayList<>();

            Store soonShop = new Store();

            Boolean addWashington = true;
            Boolean addBaltimore = true;

            for (int i = 0; i < storeList.size(); i++) {
                switch (String.valueOf(storeList.get(i).getId())) {
                    case "562315909570605056":
                        addBaltimore = false;
                        break;
                    case "562316098075209728":
                        addWashington = false;
                        break;
                }
            }

            if (addWashington) {
                soonShop.setId("562316098075209728");
                soonShop.setName("Washington, DC");
                soonShop.setAddressDescription("100 Example Ave, Washington, DC");
                soonShop.setIsCommingSoon(true);

                addComingSoon.add(soonShop);
                // A fresh Store so the second entry is a separate object rather than an overwrite
                // of the one just added.
                soonShop = new Store();
            }

            if (addBaltimore) {
                soonShop.setId("562315909570605056");
                soonShop.setName("Baltimore, MD");
                soonShop.setAddressDescription("200 Example Ave, Baltimore, MD");
                soonShop.setIsCommingSoon(true);

                addComingSoon.add(soonShop);
            }

            storeList.addAll(addComingSoon);
        }

        return storeList;
    }

    /**
     * Null when the map holder has no value or no store has exactly that name.
     */
    public Store getStoreByName(String name) {
        Map<String, Store> data = getStoresByName().getValue();
        if (data != null) {
            return data.get(name);
        }
        return null;
    }

    public MutableLiveData<Map<String, Store>> getStoresByName() {
        return storesByName;
    }

    public MutableLiveData<MemberStores> getMemberStores() {
        return memberStores;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getStoresById() {
        return storesById;
    }

    public MutableLiveData<Location> getLocation() {
        return location;
    }

    public MutableLiveData<Store> getSelectedStore() {
        return selectedStore;
    }

    public MutableLiveData<Store> getHighlightedStore() {
        return highlightedStore;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getNearbyStores() {
        return nearbyStores;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getFavoriteStores() {
        return favoriteStores;
    }

    public MutableLiveData<Map<Long, Marker>> getMarkers() {
        return markers;
    }

    public MutableLiveData<LinkedHashMap<Long, Store>> getRecentStores() {
        return recentStores;
    }

    public void updateMemberStores(MemberStores memberStores) {
        if (getMemberStores() != null) {
            MemberStores existingStores = this.getMemberStores().getValue();
            // getValue reflects a postValue only after the main thread has run it, so a call right
            // after an earlier post compares against the older value.
            if (existingStores != null && existingStores.equals(memberStores)) {
                //Remove duplicate
                return;
            }
        }

        Store selectedStore = AppSession.getInstance().getSelectedStore();

        // Nothing is posted for a null response or store list, so observers keep their previous
        // data.
        if (memberStores == null || memberStores.getShopList() == null) {
            return;
        }
        if (getMemberStores() != null) {
            getMemberStores().postValue(memberStores);
        }

        LinkedHashMap<Long, Store> allStores = new LinkedHashMap<>();

        for (Store store : memberStores.getShopList()) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, ending the update
            // with only memberStores posted.
            allStores.put(Long.parseLong(store.getId()), store);

            // The store whose id matches the session's selected store is marked through
            // highlightStore, which also posts it; every other store has its flag cleared.
            if (selectedStore != null && selectedStore.getId().equals(store.getId())) {
                highlightStore(store);
            } else {
                store.setSelected(false);
            }
        }

        LinkedHashMap<Long, Store> favoriteStores = new LinkedHashMap<>();

        // Ids with no matching store are dropped, and a repeated id keeps its first position.
        for (Long id : memberStores.getFavoriteShopIds()) {
            Store store = allStores.get(id);
            if (store != null) {
                favoriteStores.put(id, store);
            }
        }

        LinkedHashMap<Long, Store> recentStores = new LinkedHashMap<>();
        for (Long id : memberStores.getRecentShopIds()) {
            Store store = allStores.get(id);
            if (store != null) {
                recentStores.put(id, store);
            }
        }

        if (getFavoriteStores() != null) {
            getFavoriteStores().postValue(favoriteStores);
        }

        if (getRecentStores() != null) {
            getRecentStores().postValue(recentStores);
        }

        if (getStoresById() != null) {
            getStoresById().postValue(allStores);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        memberStores = null;
        storesById = null;
        favoriteStores = null;
        recentStores = null;
        nearbyStores = null;
        markers = null;
        storesByName = null;
        location = null;
        highlightedStore = null;
        selectedStore = null;
    }

    public void refresh(MutableLiveData observable) {
        // Posting the current value again makes observers run, for example after a map was changed
        // in place, which LiveData cannot detect.
        if (observable != null) {
            observable.postValue(observable.getValue());
        }
    }

    public void selectStore(Store store) {
        Store selectedStore = null;
        if (getSelectedStore() != null) {
            selectedStore = getSelectedStore().getValue();
        }

        if (selectedStore != null) {
            selectedStore.setSelected(false);
        }

        // A null store clears the previous store's flag but leaves the LiveData value unchanged.
        if (store != null) {
            if (getSelectedStore() != null) {
                store.setSelected(true);
                getSelectedStore().postValue(store);
            }
        }

    }

    public void highlightStore(Store store) {
        Store highlightedStore = null;
        if (getHighlightedStore() != null) {
            highlightedStore = getHighlightedStore().getValue();
        }

        if (highlightedStore != null) {
            highlightedStore.setSelected(false);
        }

        if (store != null) {
            if (getHighlightedStore() != null) {
                store.setSelected(true);
                getHighlightedStore().postValue(store);
            }
        }

    }

    public List<Store> sortStoresByDistance(Collection<Store> stores, Location location) {
        List<Store> sortedStores = new ArrayList<>(stores);
        // A null location or empty collection returns the copy in input order. Distances are
        // written onto the Store objects themselves, so callers holding the input collection see
        // them too.
        if (location != null && sortedStores.size() > 0) {

            for (Store store : sortedStores) {
                // location is non-null here, so only stores with both coordinates null are
                // skipped, keeping any distance set earlier.
                if (store.getLatitude() == null && (store.getLongitude() == null || location == null)) {
                    continue;
                }
                Double distance = DistanceUtils.calculateDistance(store.getLatitude(), store.getLongitude(), location.getLatitude(), location.getLongitude());
                store.setDistance(distance);
            }

            // Stores without a distance go after those with one, nearest first.
            Collections.sort(sortedStores, (source, target) -> {
                // Example: distances 5.0, null, 2.0 sort to 2.0, 5.0, null, because
                // Boolean.compare puts false (has a distance) before true.
                if (source == null || target == null || source.getDistance() == null || target.getDistance() == null) {
                    return Boolean.compare(source == null || source.getDistance() == null, target == null || target.getDistance() == null);
                } else {
                    return Double.compare(source.getDistance(), target.getDistance());
                }
            });

        }
        return sortedStores;
    }

    public void updateNearbyStores(MemberStores memberStores) {

        if (memberStores == null) {
            return;
        }

        LinkedHashMap<Long, Store> allStores = new LinkedHashMap<>();

        for (Store store : memberStores.getShopList()) {
            Log.e("【外卖日志】", "店铺列表数据888   id=" + store.getName() + "----" + store.getMiles());

            allStores.put(Long.parseLong(store.getId()), store);
            // Every store's selected flag is cleared, and the whole map then replaces the previous
            // nearby map.
            store.setSelected(false);
        }
        if (getNearbyStores() != null) {
            Log.e("【外卖日志】", "店铺列表数据888   size=" + allStores.size());

            getNearbyStores().postValue(allStores);
        }
    }

}
