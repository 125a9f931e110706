/*
 * Holds per-build configuration: an enum table of brands and static getters for tracking ID, app
 * ID and API base URL. The getters choose their values from the int `flavor`, copied from
 * BuildFlavor.flavor. The brand comes from a different selector: getAppFlavor looks up enum
 * flavorId 43. getIndexPageUrl uses that brand entry to pick one of two bundled HTML index pages.
 */
package io.ubt.alaeat.customer;

import androidx.annotation.Keep;

public class Constants {

    /**
     * In every row flavorId equals companyId, the ids run 0 to 47 without gaps, and menuType is 0
     * or 1. So parse(n) returns the n-th declared entry for n in that range.
     */
    @Keep
    public enum AppFlavorEnum {

        GONG_CHA(0, 0, 0, "Maple Leaf Brews", "gongcha-customer-android", "MapleLeaf"),
        ALAEAT_TEA(1, 1, 0, "Demo Drinks", "alaeattea-customer-android", "Demo Drinks"),
        AKIRA(2, 2, 0, "Noodle Nest Kitchen", "akira-customer-android", "NoodleNest"),
        THE_HUB(3, 3, 1, "Central Market Eats", "thehub-customer-android","CentralMarket"),
        FU_JI_GONG_CHA(4, 4, 1, "Summit Grill", "fujigongcha-customer-android","SummitGrill"),
        HEMI_PIZZA(5, 5, 0, "Oven Ridge Pies", "hemipizza-customer-android", "Oven Ridge Pies"),
        CREPE_ESCAPE(6, 6, 0, "Batter Bay", "crepeescape-customer-android","BatterBay"),
        THE_SPOT(7, 7, 1, "Corner Stop", "thespot-customer-android","CornerStop"),
        KYOTO_MATCHA(8, 8, 0, "Green Whisk", "kyotomatcha-customer-android", "Green Whisk"),
        KARIJU(9, 9, 0, "Ember Fry","Kariju-customer-android", "Ember Fry"),
        YOMIES(10, 10, 0, "Frosty Swirl","Yomies-customer-android","Frosty Swirl"),
        PANDA(11, 11, 0, "Bamboo Garden","Panda-customer-android","Bamboo Garden"),
        TAKESHI(12, 12, 0, "Wave Roll Bar","Takeshi-customer-android","Wave Roll Bar"),
        IFUSION(13, 13, 0, "Mix Bowl Quick","iFusion-customer-android","Mix Bowl Quick"),
        BOBAPOP(14, 14, 0, "PEARLFIZZ", "bobapop-customer-android", "PEARLFIZZ"),
        COUNTRY(15, 15, 0, "fairway tavern & lounge", "countryclubbar-customer-android", "fairway tavern & lounge"),
        QUICKWAY(16, 16, 0, "Rapid Route Eats", "quickway-customer-android", "Rapid Route Eats"),
        GOODFORTUNE(17, 17, 0, "Lucky Lantern", "goodfortune-customer-android", "Lucky Lantern"),
        BENGONG(18, 18, 0, "RIVER STONE BREWS", "bengongstea-customer-android", "RIVER STONE BREWS"),
        PETER(19, 19, 0, "chefsample", "chefsample-customer-android", "chefsample"),
        HUNANCAFE(20, 20, 0, "Red Pepper Kitchen", "hunancafe-customer-android", "Red Pepper Kitchen"),
        LSC(21, 21, 0, "Spice Valley", "lsc-customer-android", "Spice Valley"),
        MAMATASTE(22, 22, 0, "homestyle bites", "mamataste-customer-android", "homestyle bites"),
        POKI(23, 23, 0, "Island Bowl", "pokidc-customer-android", "Island Bowl"),
        SPOTMINI(24, 24, 1, "Corner Stop Express", "spotmini-customer-android", "Corner Stop Express"),
        CLASS520(25, 25, 0, "Room 311", "class520-customer-android", "Room 311"),
        WASAI(26, 26, 0, "bluefin", "wasai-customer-android", "bluefin"),
        TERIYAKIHOUSE(27, 27, 0, "Glaze Grill Prairie", "teriyakihouse-customer-android", "Glaze Grill Prairie"),
        BENTOBOX(28, 28, 0, "Lunch Crate", "bentobox-customer-android", "Lunch Crate"),
        OCEANCRAB(29, 29, 0, "Harbor Claw", "oceancrab-customer-android", "Harbor Claw"),
        PEBLLACAFE(30, 30, 0, "Sample Bistro", "pebllacafe-customer-android", "Sample Bistro"),
        PEBLLAFOODCOURT(31, 31, 1, "Sample Dining Plaza", "pebllafood-customer-android", "Sample Dining Plaza"),
        HUNANCAFEWA(32, 32, 0, "Red Pepper Kitchen Northside", "hncfwa-customer-android", "Red Pepper Kitchen Northside"),
        ONIKAMA(33, 33, 0, "Broth Lantern Diner", "onikama-customer-android", "Broth Lantern Diner"),
        TSWIRL(34, 34, 1, "Cone Twirl & Noodle Pot", "tswirl-customer-android", "Cone Twirl & Noodle Pot"),
        CUPPATEA(35, 35, 0, "Steep Mug", "cuppatea-customer-android", "Steep Mug"),
        LUWEIPC(36, 36, 0, "Slow Braise Kitchen", "luwei-customer-android", "Slow Braise Kitchen"),
        CALYPSO(37, 37, 0, "LAGOON GELATO & ESPRESSO", "calypso-customer-android", "LAGOON GELATO & ESPRESSO"),
        DOKITOKI(38, 38, 0, "Sugar Flutter Sweets", "dokitoki-customer-android", "Sugar Flutter Sweets"),
        SUSHIOISHII(39, 39, 0, "Nori Delight", "sushioishii-customer-android", "Nori Delight"),
        DANNYSUBSHOP(40, 40, 0, "Hoagie Depot", "hoagiedepot-customer-android", "Hoagie Depot"),
        BENGONGSYKESVILLE(41, 41, 0, "River Stone Brews", "bengongsykesville-customer-android", "River Stone Brews"),
        NORTHERNKING(42, 42, 0, "Dumpling Crown", "northernking-customer-android", "Dumpling Crown"),
        MOCHINUT(43, 43, 0, "Ring Dough Lakeside", "mochinut-customer-android", "Ring Dough Lakeside"),
        SUSHIHANA(44, 44, 0, "Petal Roll Uptown", "sushihana-customer-android", "Petal Roll Uptown"),
        CHEFLEESELEMENT(45, 45, 0, "Fire Stove Studio", "firestovestudio-customer-android", "Fire Stove Studio"),
        BOXDKITCHEN(46, 46, 0, "Crate Eatery", "boxdkitchen-customer-android", "Crate Eatery"),
        FULLKEE(47, 47, 0, "Golden Wok", "fullkee-customer-android", "Golden Wok");

        int companyId;
        String appShowName;
        String versionCheckName;
        int flavorId;
        String appBrand;

        /**
         * This is the only field with a setter. setMenuType changes the value on the single enum
         * constant, so every holder of that entry sees the new value for the rest of the process.
         */
        int menuType;

        AppFlavorEnum(int flavorId, int companyId, int menuType, String appShowName, String versionCheckName, String appBrand) {
            this.flavorId = flavorId;
            this.companyId = companyId;
            this.appShowName = appShowName;
            this.versionCheckName = versionCheckName;
            this.appBrand = appBrand;
            this.menuType = menuType;
        }

        /**
         * Scans values() in declaration order and returns the first entry whose flavorId matches.
         * Any id outside 0 to 47, for example parse(48) or parse(-1), gets null, so callers must
         * expect null for unknown ids.
         */
        public static AppFlavorEnum parse(int id) {
            for (AppFlavorEnum appFlavor : AppFlavorEnum.values()) {
                if (appFlavor.flavorId == id) {
                    return appFlavor;
                }
            }
            return null;
        }

        public int getCompanyId() {
            return this.companyId;
        }

        public String getAppShowName() {
            return this.appShowName;
        }

        public String getVersionCheckName() {
            return this.versionCheckName;
        }

        public int getFlavorId() {
            return flavorId;
        }

        public String getAppBrand() {
            return appBrand;
        }

        public int getMenuType() {
            return menuType;
        }
        public void setMenuType(int menuType) {
            this.menuType = menuType;
        }
    }


    /**
     * Selects the environment values in the getters below. It is independent of the enum flavorId
     * that getAppFlavor uses.
     */
    public static final int flavor = BuildFlavor.flavor;

    /**
     * Flavors 1, 2 and 4 get the non-dev value. Flavor 3 and every unlisted flavor, such as 0 or
     * 5, keep the dev value set here.
     */
    public static String getGoogleTrackingId() {
        String trackingId = "YOUR_DEV_TRACKING_ID";

        if (flavor == 1) {
            trackingId = "YOUR_TRACKING_ID";
        } else if (flavor == 2) {
            trackingId = "YOUR_TRACKING_ID";
        } else if (flavor == 3) {
            trackingId = "YOUR_DEV_TRACKING_ID";
        } else if (flavor == 4) {
            trackingId = "YOUR_TRACKING_ID";
        }

        return trackingId;
    }

    /**
     * Flavors 1 and 3 yield a non-empty app ID; every other flavor returns an empty string.
     */
    public static String getAppId() {
        String appId = "";

        if (flavor == 1) {
            appId = "YOUR_APP_ID";
        } else if (flavor == 2) {
            appId = "";
        } else if (flavor == 3) {
            appId = "1001";
        } else if (flavor == 4) {
            appId = "";
        }

        return appId;
    }

    /**
     * Unlisted flavors, like flavor 3, use the dev staging URL. The system property api.base.url,
     * when set, names the server instead.
     */
    public static String getApiBaseUrl() {
        // Flavor 1 maps to the production host, 2 to demo staging and 4 to the QA host. The
        // default is the same string that the flavor 3 branch assigns.
        String apiUrl = "https://api.orderapp-dev.staging.example";

        if (flavor == 1) {
            apiUrl = "https://api.orderapp.example";
        } else if (flavor == 2) {
            apiUrl = "https://api.orderapp-demo.staging.example";
        } else if (flavor == 3) {
            apiUrl = "https://api.orderapp-dev.staging.example";
        } else if (flavor == 4) {
            apiUrl = "https://api-qa.ordering.example";
        }

        // The property is read on every call, so setting it later changes the result of later
        // calls, with no caching.
        return System.getProperty("api.base.url", apiUrl);
    }

    public static String getBuildName() {
        return "App";
    }

    /**
     * Always returns the entry with flavorId 43, "Ring Dough Lakeside", whatever `flavor` holds.
     * That id is in the table, so the result is never null.
     */
    public static AppFlavorEnum getAppFlavor(){
        return AppFlavorEnum.parse(43);
    }

    // Holder for the lazily created singleton.
    private static class InstanceHolder {
        /**
         * The JVM initializes this class once, on the first getInstance call, and class
         * initialization runs only once even if several threads make that first call at the same
         * time.
         */
        private static final Constants INSTANCE = new Constants();
    }

    public static Constants getInstance() {
        return Constants.InstanceHolder.INSTANCE;
    }

    public static String getIndexPageUrl() {
        AppFlavorEnum appFlavorEnum = getAppFlavor();
        // getAppFlavor always yields the entry for id 43, so appFlavorEnum is non-null here and
        // flavorID is 43.
        int flavorID = appFlavorEnum.getFlavorId();

        String index_url;

        // The ten listed ids get the sample index page and any other id gets index.html. For
        // example, with the fixed id 43 the switch falls to the default and returns index.html.
        switch (flavorID) {
            case 11:
            case 15:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 32:
            case 40:
            case 45:
                index_url = "file:///android_asset/page/view/index-sample.html";
                break;
            default:
                index_url = "file:///android_asset/page/view/index.html";
                break;
        }

        return index_url;
    }
}
