/*
 * Static and stateless: calculate takes the unit count from units, picks a unit price, caps the
 * coupons and passes the same count to attachFee. All amounts are exact BigDecimal arithmetic.
 */
package price;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quotes a print order from the print rules the server sends.
 * <ul>
 * <li>pages per copy: endPage - startPage + 1, none when the range is empty or starts before page 1;</li>
 * <li>units: the pages per copy in units of the rule's rulePage pages (rounded up; a rulePage
 * below 1 counts as 1), times the copies;</li>
 * <li>unit price: the colour price when isColor is 1 or for the photo rule (always full colour),
 * else the black-and-white price; the member price for balance payment (pay type 0), the original
 * online price for every other pay type;</li>
 * <li>coupons: when the order uses them, each pays for one unit, at most the user's unused coupons
 * and the order's quantity limit;</li>
 * <li>surcharge: per group of region rules, the tier with the highest lowCount the units reach
 * (type 1 once per order, type 2 per unit); none for an order without units.</li>
 * </ul>
 * originalPrice is all units at the original price plus the surcharge; payPrice is the units
 * not paid by coupons at this pay type's price plus the surcharge.
 */
public class PriceCalculator {

    public static final int PAY_BALANCE = 0;
    public static final String PHOTO_RULE = "a6_photo";

    public static PriceResult calculate(PrintOrderParams order) {
        PriceParams prices = order.getPriceParams();
        int units = units(order);

        // The photo rule overrides isColor, so an order with isColor 0 still takes colour prices.
        boolean colour = order.getIsColor() == 1 || PHOTO_RULE.equals(prices.getRuleCode());
        BigDecimal memberUnit = colour ? prices.getColorPrice() : prices.getBlackwhitePrice();
        BigDecimal originalUnit = colour ? prices.getOnlineColorPrice() : prices.getOnlineBlackPrice();
        // Only pay type 0 gets the member price; -1, -2, -3 or any other value pays the original
        // price.
        BigDecimal unit = order.getPayType() == PAY_BALANCE ? memberUnit : originalUnit;

        int coupons = 0;
        if (order.isUseCoupon()) {
            // E.g. 6 units, 10 unused coupons and a limit of 4 give min(6, min(10, 4)) = 4; a
            // negative count gives 0, and coupons never exceed units.
            coupons = Math.max(0, Math.min(units, Math.min(order.getNotUseQuantity(), order.getQuantity())));
        }

        BigDecimal attach = attachFee(order, units);
        // originalPrice ignores both coupons and pay type.
        BigDecimal original = originalUnit.multiply(BigDecimal.valueOf(units)).add(attach);
        // units - coupons is never negative because coupons is capped at units; with 4 of 6 units
        // covered, only 2 are charged.
        BigDecimal pay = unit.multiply(BigDecimal.valueOf(units - coupons)).add(attach);
        return new PriceResult(coupons, original, pay, attach);
    }

    /** Printed units of the order, e.g. pages 1~5 double-sided (rulePage 2), 2 copies: 3 x 2 = 6. */
    static int units(PrintOrderParams order) {
        // An invalid range or no copies gives 0 units, so both prices come out zero.
        if (order.getStartPage() < 1 || order.getEndPage() < order.getStartPage() || order.getCopies() < 1) {
            return 0;
        }
        int pages = order.getEndPage() - order.getStartPage() + 1;
        int perUnit = Math.max(1, order.getPriceParams().getRulePage());
        // This is ceiling division per copy: 5 pages with rulePage 4 give (5 + 3) / 4 = 2 units
        // per copy, and rulePage 0 gives 5.
        return (pages + perUnit - 1) / perUnit * order.getCopies();
    }

    static BigDecimal attachFee(PrintOrderParams order, int units) {
        BigDecimal fee = BigDecimal.ZERO;
        List<AttachRuleParams> rules = order.getAttachRules();
        if (!order.isHasAttach() || rules == null || units <= 0) {
            return fee;
        }
        Map<Integer, AttachRuleParams> tierOfGroup = new HashMap<>();
        for (AttachRuleParams rule : rules) {
            if (rule.getLowCount() > units) continue;
            AttachRuleParams held = tierOfGroup.get(rule.getGroupId());
            // The comparison is strict: of two reachable tiers with equal lowCount in one group,
            // the earlier one in the list stays.
            if (held == null || rule.getLowCount() > held.getLowCount()) {
                tierOfGroup.put(rule.getGroupId(), rule);
            }
        }
        for (AttachRuleParams rule : tierOfGroup.values()) {
            if (rule.getType() == AttachRuleParams.PER_ORDER) {
                fee = fee.add(rule.getMoney());
            } else if (rule.getType() == AttachRuleParams.PER_UNIT) {
                // E.g. a group with tiers lowCount 0 (type 1, 2.00) and lowCount 5 (type 2, 0.10)
                // at 6 units keeps the second: 0.10 x 6 = 0.60.
                fee = fee.add(rule.getMoney().multiply(BigDecimal.valueOf(units)));
            }
        }
        return fee;
    }
}
