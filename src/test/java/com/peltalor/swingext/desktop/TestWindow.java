package com.peltalor.swingext.desktop;

import java.awt.Font;

/**
 * The caller's concrete window for the desktop tests: a WindowPane with no content of its own.
 */
public class TestWindow extends WindowPane {

    /** A window of which only one instance exists across the desktops. */
    public static class Single extends TestWindow {
        protected void init() {
            setSingleton(true);
        }
    }

    protected void init() {
    }

    public void updateFontForAll(Font font) {
    }

    public void updateFontForAllWithComparison(Font font, Font oldFont) {
    }

    protected ManagedWindow createFloatingChild(int tabNumber, Class aClass) {
        return new TestWindow();
    }
}
