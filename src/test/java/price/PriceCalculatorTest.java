/*
 * Checks PriceCalculator.calculate against hand-worked quotes. Each test builds a PrintOrderParams
 * through order or single, optionally adds coupon or surcharge fields, and compares the
 * PriceResult's pay price, original price, coupon count and attach fee. The cases pin down the
 * rules. Units are the inclusive page range, rounded up to whole sheets of rulePage pages, times
 * copies. A pay type of 0 pays the member price, while -1 and -2 pay the original. The original
 * price is always at the online rate and ignores coupons.
 */
package price;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The quote on the stand-in's rules: A4 single-sided (member 0.10 / 0.50, original 0.20 / 1.00 a
 * page) and A4 double-sided (2 pages a unit, member 0.15 / 0.80, original 0.30 / 1.50).
 */
public class PriceCalculatorTest {

    /**
     * Puts the rule and four unit prices into a PriceParams and wraps it in an order. bw and
     * colour are the member prices, and onlineBw and onlineColour the original ones. isColor 1
     * picks the colour pair. Start and end pages are both counted, so 2 to 4 is 3 pages.
     */
    static PrintOrderParams order(String ruleCode, int rulePage, double bw, double colour, double onlineBw,
                                  double onlineColour, int start, int end, int copies, int isColor, int payType) {
        PriceParams prices = new PriceParams();
        prices.setRuleCode(ruleCode);
        prices.setRulePage(rulePage);
        prices.setBlackwhitePrice(BigDecimal.valueOf(bw));
        prices.setColorPrice(BigDecimal.valueOf(colour));
        prices.setOnlineBlackPrice(BigDecimal.valueOf(onlineBw));
        prices.setOnlineColorPrice(BigDecimal.valueOf(onlineColour));
        PrintOrderParams o = new PrintOrderParams();
        o.setPriceParams(prices);
        o.setStartPage(start);
        o.setEndPage(end);
        o.setCopies(copies);
        o.setIsColor(isColor);
        o.setPayType(payType);
        return o;
    }

    /**
     * An order on the A4 single-sided rule from the class comment, at 1 page a unit.
     */
    static PrintOrderParams single(int start, int end, int copies, int isColor, int payType) {
        return order("a4_single", 1, 0.10, 0.50, 0.20, 1.00, start, end, copies, isColor, payType);
    }

    /**
     * BigDecimal.equals also compares scale, so 0.60 would not equal 0.6. Stripping trailing zeros
     * on both sides turns this into a comparison of value only.
     */
    static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(new BigDecimal(expected).stripTrailingZeros(), actual.stripTrailingZeros());
    }

    @Test
    public void balancePaysMemberPriceOthersTheOriginalForPagesCopiesAndColour() {
        // Pages 2 to 4 are 3 pages; times 2 copies gives 6 units. Pay type 0 pays 6 x 0.10 = 0.6,
        // and the original is 6 x 0.20 = 1.2.
        PriceResult balance = PriceCalculator.calculate(single(2, 4, 2, 0, 0));
        assertMoney("0.6", balance.getPayPrice());        // 3 pages x 2 copies x 0.10
        assertMoney("1.2", balance.getOriginalPrice());   // at 0.20
        PriceResult alipay = PriceCalculator.calculate(single(2, 4, 2, 0, -1));
        assertMoney("1.2", alipay.getPayPrice());
        // Colour for the same 6 units costs 6 x 0.50 = 3 at the member rate, and 6 x 1.00 = 6 for
        // pay type -2.
        assertMoney("3", PriceCalculator.calculate(single(2, 4, 2, 1, 0)).getPayPrice());      // colour 0.50
        assertMoney("6", PriceCalculator.calculate(single(2, 4, 2, 1, -2)).getPayPrice());     // colour 1.00
        // the photo rule is full colour even when black-and-white is chosen
        assertMoney("2", PriceCalculator.calculate(order("a6_photo", 1, 0.1, 1, 0.2, 2, 1, 1, 1, 0, -1)).getPayPrice());
    }

    /**
     * A rule page of 0 takes each page as a unit, so the second case gives 5 x 0.10 = 0.5 with no
     * division by that zero.
     */
    @Test
    public void doubleSidedRoundsUpToWholeSheets() {
        // 5 pages on 2-page sheets: 3 sheets a copy
        PriceResult r = PriceCalculator.calculate(order("a4_double", 2, 0.15, 0.8, 0.3, 1.5, 1, 5, 2, 0, 0));
        // Pages 1 to 5 fill ceil(5 / 2) = 3 sheets, and 2 copies make 6 units. That is 6 x 0.15 =
        // 0.9 to pay and 6 x 0.30 = 1.8 original.
        assertMoney("0.9", r.getPayPrice());
        assertMoney("1.8", r.getOriginalPrice());
        // a rule page of 0 counts as single pages
        assertMoney("0.5", PriceCalculator.calculate(order("x", 0, 0.1, 0.5, 0.2, 1, 1, 5, 1, 0, 0)).getPayPrice());
    }

    @Test
    public void anEmptyOrBackwardRangeCostsNothing() {
        // A zero start page, an end before the start, and zero copies each give no units. The
        // result is a zero price rather than an exception or a negative sum.
        assertMoney("0", PriceCalculator.calculate(single(0, 0, 1, 0, 0)).getOriginalPrice());
        assertMoney("0", PriceCalculator.calculate(single(5, 3, 1, 0, -1)).getPayPrice());
        assertMoney("0", PriceCalculator.calculate(single(1, 3, 0, 0, -1)).getPayPrice());
    }

    @Test
    public void couponsPayWholeUnitsUpToUnusedAndLimitOnlyWhenUsed() {
        // 5 units at the original 0.20 (pay type -1), so 1.00 in full. The order has 3 unused
        // coupons and a limit of 10.
        PrintOrderParams o = single(1, 5, 1, 0, -1);
        o.setNotUseQuantity(3);
        o.setQuantity(10);
        // Without useCoupon no coupon is spent, even though some are unused.
        assertEquals(0, PriceCalculator.calculate(o).getCouponNum());   // not chosen
        o.setUseCoupon(true);
        // Coupons spent are min(5 units, 3 unused, limit 10) = 3. That leaves 2 units x 0.20 = 0.4
        // to pay.
        PriceResult r = PriceCalculator.calculate(o);
        assertEquals(3, r.getCouponNum());
        assertMoney("0.4", r.getPayPrice());        // 2 pages left at 0.20
        assertMoney("1", r.getOriginalPrice());     // the original price stays whole
        o.setQuantity(2);
        // A limit of 2 now caps the count below the 3 unused.
        assertEquals(2, PriceCalculator.calculate(o).getCouponNum());
        o.setQuantity(10);
        o.setNotUseQuantity(50);
        // With 50 unused and a limit of 10, the 5 units are the cap. All units are covered, so
        // nothing is left to pay.
        r = PriceCalculator.calculate(o);
        assertEquals(5, r.getCouponNum());          // never more than the units
        assertMoney("0", r.getPayPrice());
    }

    @Test
    public void surchargeTakesTheHighestTierReachedPerGroup() {
        // Group 1 has per-order tiers from 1 unit (0.5) and from 10 units (1). Group 2 charges
        // 0.05 a unit once 4 units are reached.
        List<AttachRuleParams> tiers = new ArrayList<>();
        tiers.add(tier(AttachRuleParams.PER_ORDER, 1, 1, "0.5"));
        tiers.add(tier(AttachRuleParams.PER_ORDER, 1, 10, "1"));
        tiers.add(tier(AttachRuleParams.PER_UNIT, 2, 4, "0.05"));
        PrintOrderParams o = single(1, 3, 1, 0, 0);
        o.setAttachRules(tiers);
        // The rules are set, but without hasAttach no surcharge is added.
        assertMoney("0", PriceCalculator.calculate(o).getAttachFee());   // hasAttach off
        o.setHasAttach(true);
        PriceResult r = PriceCalculator.calculate(o);
        // 3 units reach group 1's first tier only (0.5), and group 2 stays below 4. Pay is 3 x
        // 0.10 + 0.5 = 0.8; original is 3 x 0.20 + 0.5 = 1.1. So the fee goes into both prices.
        assertMoney("0.5", r.getAttachFee());       // 3 units: group 1 first tier, group 2 not reached
        assertMoney("0.8", r.getPayPrice());
        assertMoney("1.1", r.getOriginalPrice());
        o.setCopies(4);                              // 12 units: group 1 second tier, group 2 per unit
        // 12 units reach group 1's tier at 10 (1), and only that highest tier counts. Group 2 adds
        // 12 x 0.05 = 0.6, for a total of 1.6.
        assertMoney("1.6", PriceCalculator.calculate(o).getAttachFee());
        o.setStartPage(0);
        // A start page of 0 makes the range empty, so no tier is reached.
        assertMoney("0", PriceCalculator.calculate(o).getAttachFee());   // nothing printed
    }

    /**
     * One surcharge tier. It applies to its group once the order has at least lowCount units,
     * either once an order or once a unit, according to type.
     */
    static AttachRuleParams tier(int type, int group, int lowCount, String money) {
        AttachRuleParams a = new AttachRuleParams();
        a.setType(type);
        a.setGroupId(group);
        a.setLowCount(lowCount);
        a.setMoney(new BigDecimal(money));
        return a;
    }
}
