/*
 * Adds nothing to JZMediaSystem; the only constructor hands the Jzvd player view straight up to
 * it.
 */
package com.fenvonix.fastprint.utils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The player engine the video screens hand to JzvdStd.setUp. Plays through the platform's
 * MediaPlayer, as the player library's own engine does.
 */
public class JZMediaExo extends JZMediaSystem {

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
