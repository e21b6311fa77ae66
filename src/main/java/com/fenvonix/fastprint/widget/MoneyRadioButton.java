/*
 * A radio button that shows one recharge amount and keeps it as a double for the wallet screen to
 * read back through getMoney.
 */
package com.fenvonix.fastprint.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.math.BigDecimal;

/**
 * One recharge amount on the wallet screen: the amount and the coupons it brings.
 */
public class MoneyRadioButton extends AppCompatRadioButton {

    private double money;

    public MoneyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(double money, int couponNum) {
        this.money = money;
        // Going through the decimal string drops trailing zeros without binary noise: 100.0 gives
        // "100" and 0.5 gives "0.5", each followed by 元; a couponNum of 0 or less leaves out the
        // second line.
        String amount = new BigDecimal(String.valueOf(money)).stripTrailingZeros().toPlainString() + "元";
        setText(couponNum > 0 ? amount + "\n送" + couponNum + "张优惠券" : amount);
    }

    public double getMoney() {
        return money;
    }
}
