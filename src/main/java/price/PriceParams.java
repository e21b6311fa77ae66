/*
 * Holder for one rule's server data: PriceCalculator compares ruleCode with its photo rule, uses
 * rulePage to group pages into units, and reads one of the four prices, chosen by colour and pay
 * type.
 */
package price;

import java.math.BigDecimal;

/**
 * The prices of one print rule, per unit: the member prices (charged to balance payment) and the
 * original online prices (charged to every other payment), each for black-and-white and colour.
 */
public class PriceParams {
    /**
     * Matched against PriceCalculator.PHOTO_RULE with equals, so a null code is simply not the
     * photo rule.
     */
    private String ruleCode;
    /** Document pages one unit holds, e.g. 2 for a double-sided sheet. */
    private int rulePage;
    /**
     * All four prices start at zero, so a price that is never set quotes as zero.
     */
    private BigDecimal blackwhitePrice = BigDecimal.ZERO;
    private BigDecimal colorPrice = BigDecimal.ZERO;
    /**
     * The online prices also make up every quote's originalPrice, whatever the pay type.
     */
    private BigDecimal onlineBlackPrice = BigDecimal.ZERO;
    private BigDecimal onlineColorPrice = BigDecimal.ZERO;

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    public int getRulePage() {
        return rulePage;
    }

    public void setRulePage(int rulePage) {
        this.rulePage = rulePage;
    }

    public BigDecimal getBlackwhitePrice() {
        return blackwhitePrice;
    }

    public void setBlackwhitePrice(BigDecimal blackwhitePrice) {
        this.blackwhitePrice = blackwhitePrice;
    }

    public BigDecimal getColorPrice() {
        return colorPrice;
    }

    public void setColorPrice(BigDecimal colorPrice) {
        this.colorPrice = colorPrice;
    }

    public BigDecimal getOnlineBlackPrice() {
        return onlineBlackPrice;
    }

    public void setOnlineBlackPrice(BigDecimal onlineBlackPrice) {
        this.onlineBlackPrice = onlineBlackPrice;
    }

    public BigDecimal getOnlineColorPrice() {
        return onlineColorPrice;
    }

    public void setOnlineColorPrice(BigDecimal onlineColorPrice) {
        this.onlineColorPrice = onlineColorPrice;
    }
}
