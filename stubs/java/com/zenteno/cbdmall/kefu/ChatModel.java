/*
 * Stand-in for the customer-service chat's conversation context (see KeFuHelper): the product or
 * order a chat is about, as the app fills it in.
 */
package com.zenteno.cbdmall.kefu;

public class ChatModel {

    private String title;
    private String orderId;
    private String price;
    private String fromOrder;
    private String describe;
    private String imageUrl;
    private String itemUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFromOrder(String fromOrder) {
        this.fromOrder = fromOrder;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
