/*
 * Supplies the application's default font and keeps one shared instance holding a font chosen in
 * settings. The default font uses the family of the look and feel's label font and a size fixed
 * once from the screen resolution. That size is read from ScreenAdapter when this class loads, so
 * the screen is measured at that point. On wide screens it can also resize every font entry in the
 * Swing defaults.
 */
package com.peltalor.util.font;

import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.UIManager;

public class FontManager
{
    /**
     * Default font size
     */
    public static final int DEFAULT_FONT_SIZE = ScreenAdapter.getResolutionAdaptedFontSize();


    /**
     * font from settings
     */
    private Font fontFromSettings = null;

    private FontManager()
    {

    }

    private static FontManager singleInstance = new FontManager();

    /**
     * Languages for which the font is not supported
     */
    private static final List<String> UNSUPPORTED_LANGUAGES = Collections.unmodifiableList(Arrays.asList(Locale.CHINESE.getLanguage()
            , Locale.JAPANESE.getLanguage()));

    public static boolean isFontSupported()
    {
        // False only when the default locale's language is Chinese or Japanese; the region is
        // ignored, so any Chinese locale counts.
        return !UNSUPPORTED_LANGUAGES.contains(Locale.getDefault().getLanguage());
    }

    public static String getDefaultFontFamily()
    {
        // Requires the current look and feel to define Label.font, and follows it if the look and
        // feel changes.
        Font font = UIManager.getFont("Label.font");
        return font.getFamily();
    }

    public static int getDefaultFontSize()
    {
        return DEFAULT_FONT_SIZE;
    }

    public static Font getDefaultFontByStyleAndSize(int style, int size)
    {
        Font font = new Font(getDefaultFontFamily(), style, size);
        return font;
    }

    public static Font getDefaultFont()
    {
        return new Font(getDefaultFontFamily(), Font.PLAIN, DEFAULT_FONT_SIZE);
    }

    public static FontManager getInstance()
    {
        return singleInstance;
    }

    public void setFontFromSettings(Font font)
    {
        fontFromSettings = font;
    }

    public Font getFontFromSettings()
    {
        // Until a font is set, each call builds a fresh plain default font rather than reusing
        // one.
        if (fontFromSettings == null)
        {
            return getDefaultFont();
        }
        return fontFromSettings;
    }

    public static void setFontSizeToWholeApp(float fontSize){
        if(ScreenAdapter.is4kDispaly()){
            Set<Object> keySet = UIManager.getLookAndFeelDefaults().keySet();
            // Keys are copied to an array so the put calls below do not change the collection
            // being walked. Any key whose text contains "font" in any case, such as Label.font,
            // gets a font of the new size with the same family and style.
            Object[] keys = keySet.toArray(new Object[keySet.size()]);
            for (Object key : keys) {
                if (key != null && key.toString().toLowerCase().contains("font")) {
                    Font font = UIManager.getDefaults().getFont(key);
                    if(font !=null ){
                    	font = font.deriveFont(fontSize);
                        UIManager.put(key, font);
                    }
                }
            }
        }
    }
}
