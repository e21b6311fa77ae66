/*
 * Bean filled from the server and read by PriceCalculator.attachFee, which groups tiers by
 * groupId, keeps the reachable one with the largest lowCount and adds its money by type.
 */
package price;

import java.math.BigDecimal;

/**
 * One region surcharge tier. Tiers of one group are alternatives: the one with the highest
 * lowCount that the order's unit count reaches applies. Type 1 charges money once per order,
 * type 2 charges money per unit.
 */
public class AttachRuleParams {
    /**
     * These are the only type values attachFee charges; a tier of any other type adds nothing.
     */
    public static final int PER_ORDER = 1;
    public static final int PER_UNIT = 2;

    private int type;
    private int groupId;
    /**
     * The threshold is inclusive: lowCount 5 applies to 5 units but not to 4.
     */
    private int lowCount;
    private BigDecimal money = BigDecimal.ZERO;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLowCount() {
        return lowCount;
    }

    public void setLowCount(int lowCount) {
        this.lowCount = lowCount;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
