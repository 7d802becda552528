package com.pelvilia.android.wish;

/**
 * One link click to record on the server (POST /user/click): the link type ("wish", "suggest",
 * "product"), its url and the optional product, wish and suggestion ids.
 */
public class ShareData {
    private String type = "";
    private String url = "";
    private String productId = "";
    private String wishId = "";
    private String suggestId = "";

    public ShareData(String type, String url, String productId, String wishId, String suggestId) {
        this.type = type;
        this.url = url;
        this.productId = productId;
        this.wishId = wishId;
        this.suggestId = suggestId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getProductId() {
        return productId;
    }

    public String getWishId() {
        return wishId;
    }

    public String getSuggestId() {
        return suggestId;
    }
}
