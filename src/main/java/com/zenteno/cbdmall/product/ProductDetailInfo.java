package com.zenteno.cbdmall.product;

import com.zenteno.cbdmall.product.tf.PresaleInfo;
import com.zenteno.cbdmall.product.tf.ProductStoreInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product's detail for the older product page, from ProductDetailFilter's DATA object: images,
 * texts, prices, seckill and presale, store, and the colours with their skus. The product item is
 * the sku the user has chosen; until a choice it is the first sku in stock with count 0.
 */
public class ProductDetailInfo {

    /** A colour of the product with its skus (one per size). */
    public static class ProductColorInfo {
        private int id;
        private String name;
        private String cover;
        private ArrayList<ProductSizeItem> sizeArr = new ArrayList<>();

        ProductColorInfo(JSONObject jsonObj) {
            id = jsonObj.optInt("ID");
            name = jsonObj.optString("NAME");
            cover = jsonObj.optString("COVER");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public ArrayList<ProductSizeItem> getSizeArr() {
            return sizeArr;
        }
    }

    /** The chosen sku: which colour and size, its names, and how many. */
    public class ProductItem {
        private int id;
        private int colorId;
        private int specId;
        private String colorName = "";
        private String specName = "";
        private int count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getColorId() {
            return colorId;
        }

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }

        public int getSpecId() {
            return specId;
        }

        /** The size is the sku's spec. */
        public void setSizeId(int sizeId) {
            this.specId = sizeId;
        }

        public String getColorName() {
            return colorName;
        }

        public void setColorName(String colorName) {
            this.colorName = colorName;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        /** The chosen sku's own image, else its colour's; empty when neither has one. */
        public String getCover() {
            for (ProductColorInfo colorInfo : colorArray) {
                for (ProductSizeItem sizeItem : colorInfo.getSizeArr()) {
                    if (sizeItem.getId() == id) {
                        return sizeItem.getCover().isEmpty() ? colorInfo.getCover() : sizeItem.getCover();
                    }
                }
            }
            return "";
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private int id;
    private String code;
    private String name;
    private String describe;
    private double salePrice;
    private double price;
    private int soldCount;
    private int commentCount;
    private int MIAOSHA_DETAIL_ID;
    private double MIAOSHA_PRICE;
    private String miaoshaEndTime;
    private PresaleInfo presaleInfo;
    private ProductStoreInfo storeInfo;
    private String sizeUrl = "";
    private ArrayList<String> rollImgArray = new ArrayList<>();
    private ArrayList<String> detailImgArray = new ArrayList<>();
    private ArrayList<TFTagInfo> tagArray = new ArrayList<>();
    private ArrayList<ProductColorInfo> colorArray = new ArrayList<>();
    private ProductItem productItem = new ProductItem();

    public ProductDetailInfo(JSONObject jsonObj) throws JSONException {
        id = jsonObj.getInt("ID");
        code = jsonObj.optString("CODE");
        name = jsonObj.optString("NAME");
        describe = jsonObj.optString("DESCRIBE");
        salePrice = jsonObj.optDouble("SALE_PRICE", 0);
        price = jsonObj.optDouble("PRICE", salePrice);
        soldCount = jsonObj.optInt("SOLD_COUNT");
        commentCount = jsonObj.optInt("COMMENT_COUNT");
        MIAOSHA_DETAIL_ID = jsonObj.optInt("MIAOSHA_DETAIL_ID");
        MIAOSHA_PRICE = jsonObj.optDouble("MIAOSHA_PRICE", 0);
        miaoshaEndTime = jsonObj.optString("MIAOSHA_END_TIME");
        JSONObject presale = jsonObj.optJSONObject("PRESALE_INFO");
        presaleInfo = presale == null ? null : new PresaleInfo(presale);
        JSONObject store = jsonObj.optJSONObject("STORE_INFO");
        storeInfo = store == null ? null : new ProductStoreInfo(store);
        JSONObject sizePic = jsonObj.optJSONObject("SIZE_PIC");
        if (sizePic != null) {
            sizeUrl = sizePic.optString("COVER");
        }
        JSONArray slides = jsonObj.optJSONArray("SLIDE_ARR");
        for (int i = 0; slides != null && i < slides.length(); i++) {
            rollImgArray.add(slides.optString(i));
        }
        JSONArray details = jsonObj.optJSONArray("DETAIL_ARR");
        for (int i = 0; details != null && i < details.length(); i++) {
            detailImgArray.add(details.getJSONObject(i).optString("COVER"));
        }
        JSONArray tags = jsonObj.optJSONArray("TAG_ARR");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagArray.add(new TFTagInfo(tags.getJSONObject(i)));
        }
        JSONArray colors = jsonObj.optJSONArray("COLOR_ARR");
        for (int i = 0; colors != null && i < colors.length(); i++) {
            colorArray.add(new ProductColorInfo(colors.getJSONObject(i)));
        }
        JSONArray sizes = jsonObj.optJSONArray("SIZE_ARR");
        ProductSizeItem first = null;
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            ProductSizeItem sizeItem = new ProductSizeItem(sizes.getJSONObject(i));
            for (ProductColorInfo colorInfo : colorArray) {
                if (colorInfo.getId() == sizeItem.getColorId()) {
                    colorInfo.getSizeArr().add(sizeItem);
                }
            }
            if (first == null || first.getStock() <= 0 && sizeItem.getStock() > 0) {
                first = sizeItem;
            }
        }
        if (first != null) {
            productItem.setId(first.getId());
            productItem.setColorId(first.getColorId());
            productItem.setSizeId(first.getSpecId());
            productItem.setColorName(first.getColorName());
            productItem.setSpecName(first.getSpecName());
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public double getSalePrice() {
        return salePrice;
    }

    /** The original price, struck through beside the sale price. */
    public double getPrice() {
        return price;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getMIAOSHA_DETAIL_ID() {
        return MIAOSHA_DETAIL_ID;
    }

    public double getMIAOSHA_PRICE() {
        return MIAOSHA_PRICE;
    }

    public String getMiaoshaEndTime() {
        return miaoshaEndTime;
    }

    public PresaleInfo getPresaleInfo() {
        return presaleInfo;
    }

    public ProductStoreInfo getStoreInfo() {
        return storeInfo;
    }

    /** The size chart image, empty when the product has none. */
    public String getSizeUrl() {
        return sizeUrl;
    }

    public ArrayList<String> getRollImgArray() {
        return rollImgArray;
    }

    public ArrayList<String> getDetailImgArray() {
        return detailImgArray;
    }

    public ArrayList<TFTagInfo> getTagArray() {
        return tagArray;
    }

    public ArrayList<ProductColorInfo> getColorArray() {
        return colorArray;
    }

    public ProductItem getProductItem() {
        return productItem;
    }
}
