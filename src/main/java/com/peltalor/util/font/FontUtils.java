/*
 * Builds the sorted list of font family names offered to the user, and an editable combo box that
 * shows that list and completes typed names against it.
 */
package com.peltalor.util.font;

import com.peltalor.swingext.FormComboBox;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

public class FontUtils
{
    public static String[] getAllFonts()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] availableFonts = ge.getAvailableFontFamilyNames();

        // The set drops duplicates, so a logical name the system already reports appears once. The
        // result is sorted in natural String order, which puts upper-case names before lower-case
        // ones.
        Set<String> fontSet = new HashSet<String>(Arrays.asList(availableFonts));
        fontSet.add("TimesRoman");
        fontSet.add("Helvetica");
        fontSet.add("Courier");
        String[] allFonts = new String[fontSet.size()];
        allFonts = fontSet.toArray(allFonts);
        Arrays.sort(allFonts);
        return allFonts;
    }


    public static FormComboBox getFontCombo()
    {
        String[] allFonts = getAllFonts();
        final FormComboBox fontCombo = new FormComboBox(16);
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(allFonts);
        fontCombo.setModel(model);
        fontCombo.setPopupRenderer(fontCombo.getRenderer());
        fontCombo.setAllowsVariablePopupWidth(true);

        fontCombo.setCompletionEnabled(true);
        fontCombo.setStrictCompletionEnabled(true);
        fontCombo.setEditable(true);

        return fontCombo;
    }

    public static void main(String[] args)
    {
        FontUtils.getAllFonts();
    }
}
