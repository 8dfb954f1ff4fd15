package com.zenteno.cbdmall.product;

import com.zenteno.cbdmall.product.tf.PresaleInfo;
import com.zenteno.cbdmall.product.tf.ProductArticleItem;
import com.zenteno.cbdmall.product.tf.ProductStoreInfo;
import com.zenteno.cbdmall.product.tf.TFProductInfo;
import com.zenteno.cbdmall.store.TFTagInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product's detail for the older product page, read from ProductDetailFilter's DATA object as
 * the product model reads it, with the skus grouped under their colours and the detail images as
 * plain URLs. The product item is the sku the user has chosen; until a choice it is the first sku
 * in stock, with count 0.
 */
public class ProductDetailInfo {

    /** A colour of the product with its skus (one per size). */
    public class ProductColorInfo {
        private final String name;
        private final String cover;
        private final ArrayList<ProductSizeItem> sizeArr = new ArrayList<>();

        ProductColorInfo(com.zenteno.cbdmall.product.tf.ProductColorInfo colorInfo) {
            name = colorInfo.getName();
            cover = colorInfo.getCover();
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

        /** What a size sells for: its sale price, or its event price (presale, seckill) with an event. */
        public double priceOf(ProductSizeItem sizeItem) {
            return info.getEVENT_TYPE() == 1 ? sizeItem.getSalePrice() : sizeItem.getEventPrice();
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

    private final TFProductInfo info;
    private final ArrayList<ProductColorInfo> colorArray = new ArrayList<>();
    private final ArrayList<String> detailImgArray = new ArrayList<>();
    private final ProductItem productItem = new ProductItem();

    public ProductDetailInfo(JSONObject jsonObj) {
        info = new TFProductInfo(jsonObj);
        for (ProductArticleItem article : info.getDetailArr()) {
            detailImgArray.add(article.getCover());
        }
        for (com.zenteno.cbdmall.product.tf.ProductColorInfo color : info.getColorArr()) {
            ProductColorInfo colorInfo = new ProductColorInfo(color);
            for (ProductSizeItem sizeItem : info.getSizeArr()) {
                if (sizeItem.getColorName().trim().equals(color.getName().trim())) {
                    colorInfo.sizeArr.add(sizeItem);
                }
            }
            colorArray.add(colorInfo);
        }
        ProductSizeItem first = null;
        for (ProductSizeItem sizeItem : info.getSizeArr()) {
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
        return info.getId();
    }

    public String getCode() {
        return info.getCode();
    }

    public String getName() {
        return info.getName();
    }

    public String getDescribe() {
        return info.getDescribe();
    }

    /** The price of the product item's sku, as the size popup shows it; the product's without skus. */
    public double getSalePrice() {
        for (ProductColorInfo colorInfo : colorArray) {
            for (ProductSizeItem sizeItem : colorInfo.getSizeArr()) {
                if (sizeItem.getId() == productItem.getId()) {
                    return colorInfo.priceOf(sizeItem);
                }
            }
        }
        return info.getSalePrice();
    }

    /** The original price, struck through beside the sale price. */
    public double getPrice() {
        return info.getPrice();
    }

    public int getSoldCount() {
        return info.getSoldCount();
    }

    public int getCommentCount() {
        return info.getCommentCount();
    }

    public int getMIAOSHA_DETAIL_ID() {
        return info.getMiaoshaId();
    }

    public double getMIAOSHA_PRICE() {
        return info.getMiaoshaPrice();
    }

    public String getMiaoshaEndTime() {
        return info.getMiaoshaEndTime();
    }

    public PresaleInfo getPresaleInfo() {
        return info.getPresaleInfo();
    }

    public ProductStoreInfo getStoreInfo() {
        return info.getStoreInfo();
    }

    /** The size chart image, empty when the product has none. */
    public String getSizeUrl() {
        return info.getSizePicItem() == null ? "" : info.getSizePicItem().getCover();
    }

    public ArrayList<String> getRollImgArray() {
        return info.getSlideArr();
    }

    public ArrayList<String> getDetailImgArray() {
        return detailImgArray;
    }

    public ArrayList<TFTagInfo> getTagArray() {
        return info.getTagArr();
    }

    public ArrayList<ProductColorInfo> getColorArray() {
        return colorArray;
    }

    public ProductItem getProductItem() {
        return productItem;
    }
}
