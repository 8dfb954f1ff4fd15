/*
 * Parses the DATA object of a product detail reply into a bean whose fields are all set in the
 * constructor, except fundingItem, which only setFundingItem fills. Absent keys fall back to
 * org.json's opt defaults or to the explicit defaults given here. Absent nested objects become
 * null, except the store, which is built from an empty object so it is never null. List fields
 * start empty and stay empty when their array is missing, except certificatioinArr and
 * questionArr, which the articles helper leaves null so a caller can tell that the product has
 * none.
 */
package com.zenteno.cbdmall.product.tf;

import com.zenteno.cbdmall.funding.FundingItem;
import com.zenteno.cbdmall.product.ProductSizeItem;
import com.zenteno.cbdmall.product.beans.GiftRuleBean;
import com.zenteno.cbdmall.store.TFTagInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product's detail as ProductDetailFilter returns it (its DATA object): media, texts, prices,
 * colours and skus, the running event (seckill, presale, funding price, group buy), store,
 * comments and the image lists of the detail tabs.
 */
public class TFProductInfo {
    private int id;
    private String code;
    private String name;
    private String describe;
    private String cover;
    private int categoryId;
    private ArrayList<String> slideArr = new ArrayList<>();
    private String videoSrc;
    private String videoCover;
    private double salePrice;
    private double price;
    private double fundingPrice;
    private double assemblePrice;
    private int miaoshaId;
    private double miaoshaPrice;
    private String miaoshaStartTime;
    private String miaoshaEndTime;
    private PresaleInfo presaleInfo;
    private int soldCount;
    private GiftRuleBean GIFT_RULE;
    private ArrayList<TFTagInfo> tagArr = new ArrayList<>();
    private int commentCount;
    private ProductCommentInfo productComment;
    private ProductTemplateInfo templateInfo;
    private ProductStoreInfo storeInfo;
    private int EVENT_TYPE;
    private int deliveryId;
    /**
     * Never read from the JSON; it stays null until setFundingItem is called.
     */
    private FundingItem fundingItem;
    private AssembleInfo assembleInfo;
    private ArrayList<AssembleUserInfo> assembleUsers = new ArrayList<>();
    private ArrayList<ProductColorInfo> colorArr = new ArrayList<>();
    private ArrayList<ProductSizeItem> sizeArr = new ArrayList<>();
    private ArrayList<ProductArticleItem> detailArr = new ArrayList<>();
    private ProductArticleItem sizePicItem;
    /**
     * Null, not empty, when the product has no such images; the same holds for questionArr.
     */
    private ArrayList<ProductArticleItem> certificatioinArr;
    private ArrayList<ProductArticleItem> questionArr;

    /**
     * Expects the DATA object itself, not the whole reply; every key is read with an opt method,
     * so a missing key gives a default instead of an exception.
     */
    public TFProductInfo(JSONObject jsonObj) {
        id = jsonObj.optInt("ID");
        code = jsonObj.optString("CODE");
        name = jsonObj.optString("NAME");
        describe = jsonObj.optString("DESCRIBE");
        cover = jsonObj.optString("COVER");
        categoryId = jsonObj.optInt("CATEGORY_ID");
        JSONArray slides = jsonObj.optJSONArray("SLIDE_ARR");
        // The null check sits in the loop condition, so a missing SLIDE_ARR leaves slideArr as the
        // empty list it was initialised to; tags, group-buy users, colours and sizes use the same
        // pattern.
        for (int i = 0; slides != null && i < slides.length(); i++) {
            slideArr.add(slides.optString(i));
        }
        videoSrc = jsonObj.optString("VIDEO_SRC");
        videoCover = jsonObj.optString("VIDEO_COVER");
        salePrice = jsonObj.optDouble("SALE_PRICE", 0);
        // PRICE falls back to the sale price just read, so this line must stay after it: an object
        // holding only SALE_PRICE 59.9 gives price 59.9, and with neither key both are 0.
        price = jsonObj.optDouble("PRICE", salePrice);
        fundingPrice = jsonObj.optDouble("FUNDING_PRICE", 0);
        assemblePrice = jsonObj.optDouble("ASSEMBLE_PRICE", 0);
        miaoshaId = jsonObj.optInt("MIAOSHA_DETAIL_ID");
        miaoshaPrice = jsonObj.optDouble("MIAOSHA_PRICE", 0);
        miaoshaStartTime = jsonObj.optString("MIAOSHA_START_TIME");
        miaoshaEndTime = jsonObj.optString("MIAOSHA_END_TIME");
        JSONObject presale = jsonObj.optJSONObject("PRESALE_INFO");
        // Absent nested objects become null here, so callers of getPresaleInfo, getGIFT_RULE,
        // getProductComment, getTemplateInfo and getAssembleInfo must check for null.
        presaleInfo = presale == null ? null : new PresaleInfo(presale);
        soldCount = jsonObj.optInt("SOLD_COUNT");
        JSONObject giftRule = jsonObj.optJSONObject("GIFT_RULE");
        GIFT_RULE = giftRule == null ? null : new GiftRuleBean(giftRule);
        JSONArray tags = jsonObj.optJSONArray("TAG_ARR");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            tagArr.add(new TFTagInfo(tags.optJSONObject(i)));
        }
        commentCount = jsonObj.optInt("COMMENT_COUNT");
        JSONObject comment = jsonObj.optJSONObject("PRODUCT_COMMENT");
        productComment = comment == null ? null : new ProductCommentInfo(comment);
        JSONObject template = jsonObj.optJSONObject("TEMPLATE_INFO");
        templateInfo = template == null ? null : new ProductTemplateInfo(template);
        JSONObject store = jsonObj.optJSONObject("STORE_INFO");
        // Unlike the other nested objects, the store is built from an empty JSONObject when
        // STORE_INFO is missing, so getStoreInfo is never null but may hold blank fields.
        storeInfo = new ProductStoreInfo(store == null ? new JSONObject() : store);
        // A missing EVENT_TYPE counts as 1, the sale-price case, not as 0.
        EVENT_TYPE = jsonObj.optInt("EVENT_TYPE", 1);
        deliveryId = jsonObj.optInt("DELIVERY_ID");
        JSONObject assemble = jsonObj.optJSONObject("ASSEMBLE_INFO");
        assembleInfo = assemble == null ? null : new AssembleInfo(assemble);
        JSONArray users = jsonObj.optJSONArray("ASSEMBLE_USERS");
        for (int i = 0; users != null && i < users.length(); i++) {
            assembleUsers.add(new AssembleUserInfo(users.optJSONObject(i)));
        }
        JSONArray colors = jsonObj.optJSONArray("COLOR_ARR");
        for (int i = 0; colors != null && i < colors.length(); i++) {
            colorArr.add(new ProductColorInfo(colors.optJSONObject(i)));
        }
        JSONArray sizes = jsonObj.optJSONArray("SIZE_ARR");
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            sizeArr.add(new ProductSizeItem(sizes.optJSONObject(i)));
        }
        // articles returns null for a missing or empty array; the detail list is swapped for an
        // empty one so getDetailArr is never null, while the certificate and question lists below
        // keep the null.
        detailArr = articles(jsonObj.optJSONArray("DETAIL_ARR"));
        if (detailArr == null) {
            detailArr = new ArrayList<>();
        }
        JSONObject sizePic = jsonObj.optJSONObject("SIZE_PIC");
        // SIZE_PIC is a single object, not an array, so it becomes one item or null.
        sizePicItem = sizePic == null ? null : new ProductArticleItem(sizePic);
        certificatioinArr = articles(jsonObj.optJSONArray("CERTIFICATION_ARR"));
        questionArr = articles(jsonObj.optJSONArray("QUESTION_ARR"));
    }

    /** The images of a list, or null when the product has none (its tab is then hidden). */
    private static ArrayList<ProductArticleItem> articles(JSONArray array) {
        // An empty array is treated like a missing one, so an empty list and an absent key both
        // give null.
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList<ProductArticleItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new ProductArticleItem(array.optJSONObject(i)));
        }
        return list;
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

    public String getCover() {
        return cover;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public ArrayList<String> getSlideArr() {
        return slideArr;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public double getSalePrice() {
        return salePrice;
    }

    /** The original (tag) price. */
    public double getPrice() {
        return price;
    }

    public double getFundingPrice() {
        return fundingPrice;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }

    /** The seckill entry the product is in (0: none); it is sent as MIAOSHA_DETAIL_ID. */
    public int getMiaoshaId() {
        return miaoshaId;
    }

    public double getMiaoshaPrice() {
        return miaoshaPrice;
    }

    public String getMiaoshaStartTime() {
        return miaoshaStartTime;
    }

    public String getMiaoshaEndTime() {
        return miaoshaEndTime;
    }

    public PresaleInfo getPresaleInfo() {
        return presaleInfo;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }

    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ProductCommentInfo getProductComment() {
        return productComment;
    }

    public ProductTemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public ProductStoreInfo getStoreInfo() {
        return storeInfo;
    }

    /** 1: skus sell at their sale price; otherwise at their event price. */
    public int getEVENT_TYPE() {
        return EVENT_TYPE;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public FundingItem getFundingItem() {
        return fundingItem;
    }

    public void setFundingItem(FundingItem fundingItem) {
        this.fundingItem = fundingItem;
    }

    public AssembleInfo getAssembleInfo() {
        return assembleInfo;
    }

    public ArrayList<AssembleUserInfo> getAssembleUsers() {
        return assembleUsers;
    }

    public ArrayList<ProductColorInfo> getColorArr() {
        return colorArr;
    }

    public ArrayList<ProductSizeItem> getSizeArr() {
        return sizeArr;
    }

    public ArrayList<ProductArticleItem> getDetailArr() {
        return detailArr;
    }

    public ProductArticleItem getSizePicItem() {
        return sizePicItem;
    }

    public ArrayList<ProductArticleItem> getCertificatioinArr() {
        return certificatioinArr;
    }

    public ArrayList<ProductArticleItem> getQuestionArr() {
        return questionArr;
    }
}
