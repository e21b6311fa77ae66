/*
 * Mutable bean that the screen fills and PriceCalculator.calculate reads; no setter checks its
 * value, and units turns a start page below 1, an end before the start or copies below 1 into zero
 * units.
 */
package price;

import java.util.ArrayList;
import java.util.List;

/**
 * What one quote is computed from: the page range, copies, colour, pay type, the coupons at hand
 * and the rule's prices and region surcharges. Pay types: 0 balance, -1 Alipay, -2 WeChat,
 * -3 enterprise.
 */
public class PrintOrderParams {
    /**
     * Only 0 selects the member prices.
     */
    private int payType;
    private int startPage;
    private int endPage;
    /**
     * Defaults to one copy, so an order whose copies are never set is quoted once.
     */
    private int copies = 1;
    /**
     * Only 1 means colour; any other value is black-and-white unless the rule is the photo rule.
     */
    private int isColor;
    /** The most coupons one order may use. */
    private int quantity;
    /** The user's unused coupons. */
    private int notUseQuantity;
    /**
     * Starts non-null, so calculate can read prices before any are set.
     */
    private PriceParams priceParams = new PriceParams();
    /**
     * While false, quantity and notUseQuantity are ignored and no coupon is used.
     */
    private boolean useCoupon;
    /**
     * While false, attachRules is not read and the surcharge is zero.
     */
    private boolean hasAttach;
    /**
     * An empty default list gives no surcharge, and setting null does the same.
     */
    private List<AttachRuleParams> attachRules = new ArrayList<>();

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getIsColor() {
        return isColor;
    }

    public void setIsColor(int isColor) {
        this.isColor = isColor;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getNotUseQuantity() {
        return notUseQuantity;
    }

    public void setNotUseQuantity(int notUseQuantity) {
        this.notUseQuantity = notUseQuantity;
    }

    public PriceParams getPriceParams() {
        return priceParams;
    }

    public void setPriceParams(PriceParams priceParams) {
        this.priceParams = priceParams;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public boolean isHasAttach() {
        return hasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }

    public List<AttachRuleParams> getAttachRules() {
        return attachRules;
    }

    public void setAttachRules(List<AttachRuleParams> attachRules) {
        this.attachRules = attachRules;
    }
}
