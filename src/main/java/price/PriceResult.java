/*
 * Immutable output of PriceCalculator.calculate: four final fields, set once by the constructor
 * and read through getters.
 */
package price;

import java.math.BigDecimal;

/**
 * One quote. Amounts are exact (not rounded); the screen rounds them for display and payment.
 */
public class PriceResult {
    private final int couponNum;
    private final BigDecimal originalPrice;
    private final BigDecimal payPrice;
    private final BigDecimal attachFee;

    /**
     * Arguments are stored as given, with no checks.
     */
    public PriceResult(int couponNum, BigDecimal originalPrice, BigDecimal payPrice, BigDecimal attachFee) {
        this.couponNum = couponNum;
        this.originalPrice = originalPrice;
        this.payPrice = payPrice;
        this.attachFee = attachFee;
    }

    /** Coupons this order uses. */
    public int getCouponNum() {
        return couponNum;
    }

    /** All units at the original price, plus the surcharge. */
    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    /** What this pay type is charged: the units not paid by coupons, plus the surcharge. */
    public BigDecimal getPayPrice() {
        return payPrice;
    }

    /** The region surcharge. */
    public BigDecimal getAttachFee() {
        return attachFee;
    }

    @Override
    public String toString() {
        // toPlainString prints amounts without exponent notation (a value of 1E+1 prints as 10)
        // and keeps their scale, so 1.50 stays 1.50.
        return "PriceResult{couponNum=" + couponNum + ", originalPrice=" + originalPrice.toPlainString()
                + ", payPrice=" + payPrice.toPlainString() + ", attachFee=" + attachFee.toPlainString() + "}";
    }
}
