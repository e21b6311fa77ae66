/*
 * Builds WebViewActivity from title and url extras, checks the toolbar title and the URL the
 * WebView was asked to load, then taps the toolbar's left icon.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WebViewActivity opens its link under its title; the toolbar's back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheLinkWithItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "打印须知").putExtra("url", "http://127.0.0.1:1/notice");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        MyToolbar toolbar = page.findViewById(R.id.tool_bar);
        assertEquals("打印须知", toolbar.title.getText().toString());
        WebView web = page.findViewById(R.id.wv_content);
        assertEquals("http://127.0.0.1:1/notice", shadowOf(web).getLastLoadedUrl());

        toolbar.leftIcon.performClick();
        // Tapping the left icon finishes the activity.
        assertEquals(true, page.isFinishing());
    }
}
