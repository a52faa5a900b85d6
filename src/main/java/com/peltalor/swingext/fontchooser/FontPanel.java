/*
 * Builds a Swing panel for choosing a font family, bold and italic styles and one or two size
 * values, with a live preview. The constructor lays out the controls in a grid bag, fills the
 * family combo from a static map built by the first instance and shared by all, and registers the
 * panel as listener on each input control it creates. Callers load state through setAttributes and
 * read it back through getSelectedFont and the size getters, while the listeners keep the working
 * font, the spinners, the preview and the enabled state of controls in step. When the 'use
 * default' box exists and is ticked, the default font and default sizes replace the user's choice
 * and the other controls are disabled.
 */
package com.peltalor.swingext.fontchooser;

import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ShadedPanel;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FontPanel extends ShadedPanel implements ActionListener, ChangeListener, ItemListener
{
    private static final ResourceBundle      bundle          = GuiUtils.getResourceBundle();

    private static final Font                DEFAULT_FONT      = FontManager.getDefaultFont();
    /**
     * The preview point size follows the default font's size when ScreenAdapter reports a 4K
     * display, and is 15 otherwise.
     */
    private static final int                 PREVIEW_FONT_SIZE = ScreenAdapter.is4kDispaly() ? DEFAULT_FONT.getSize() : 15; 
    /**
     * These bounds define both spinner models, and setAttributes clamps loaded sizes into them.
     */
    private static final int                 MIN_FONT_SIZE   = 3;
    private static final int                 MAX_FONT_SIZE   = 48;
    /**
     * Maps each family name shown in the combo to a plain font at the preview size. It is filled
     * by the first constructor and read by actionPerformed to turn the combo text into a font.
     */
    private static       HashMap             fontMap;
    /**
     * The sorted keys of fontMap, used as the item list of every instance's combo.
     */
    private static       String[]            fontNames;
    private              FormComboBox        fontCombo;
    private              JSpinner            minFontSpinner;
    private              JSpinner            maxFontSpinner;
    private              JCheckBox           boldCheckBox;
    private              JCheckBox           italicCheckBox;
    private              JCheckBox           defaultFontCheckBox;
    private              PreviewPanel        previewPanel;
    /**
     * The user's working font. It stays null until setAttributes or a combo or style change sets
     * it, and after a listener change it is always at the preview size.
     */
    private              Font                font;
    /**
     * Returned and previewed while 'use default' is ticked. It is never null, because both the
     * constructor and setDefaultFont fall back to DEFAULT_FONT.
     */
    private              Font                defaultFont;
    /**
     * These values are loaded into both spinners when 'use default' is ticked in min/max mode.
     * They stay zero until the setters are called.
     */
    private              int                 defaultMinSize;
    private              int                 defaultMaxSize;

    /**
     * Empty constructor.  This panel will allow the user to specify the
     * font size and show the default font checkbox.
     */
    public FontPanel() 
    {
        this(true, false);
    }

    /**
     * Constructs a new instance given the parameters.
     *
     * @param displayDefault True to display the 'use default' font checkbox.
     * @param minMax True to display two spinners (one for min and one for max).
     */
    public FontPanel(final boolean displayDefault, final boolean minMax)
    {
        super(new BorderLayout());

        super.setBorder(BorderFactory.createLoweredBevelBorder());
        // shading direction code understood by ShadedPanel
        super.setDirection(3);
        super.setCycles(1);

        // Row 0 holds the name label and a combo spanning columns 1 to 3. The preview fills
        // columns 0 and 1 for rows 1 to 4, and the bold, italic, size and max-size rows use
        // columns 2 and 3 beside it.
        final JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.setOpaque(false);

        final GridBagConstraints c = new GridBagConstraints();
        c.gridx         = 0;
        c.gridy         = 0;
        c.gridwidth     = 1;
        c.gridheight    = 1;
        c.weightx       = 0.0;
        c.weighty       = 0.0;
        c.anchor        = GridBagConstraints.CENTER;
        c.fill          = GridBagConstraints.HORIZONTAL;
        c.insets        = new Insets(3, 3, 3, 3);

        JLabel fontLabel = new JLabel(bundle.getString("FontName"), SwingConstants.TRAILING);
        fontLabel.setOpaque(false);
        topPanel.add(fontLabel, c);

        fontCombo = new FormComboBox(16);
        fontCombo.setCompletionEnabled(true);
        fontCombo.setStrictCompletionEnabled(true);

        /*
          For those VMs who have Courier, TimesRoman, and Helvetica fonts
          already defined they will work.
        */
        if (fontMap == null)
        {
            String[] availableFonts =
                 GraphicsEnvironment.getLocalGraphicsEnvironment()
                                    .getAvailableFontFamilyNames();
            int count       = availableFonts.length;
            // Two families that become the same name after capitalizing share one key, and the
            // later one overwrites the earlier, so the map can hold fewer entries than the
            // platform lists.
            fontMap     = new HashMap(count + 1, 1.0f);

            for(int i = 0; i < count; i++)
            {
                String fontFamilyName = availableFonts[i];

                char ch = fontFamilyName.charAt(0);

                // Names whose first character is not upper case are capitalized, for example
                // "serif" becomes "Serif", so the keys match what getFontName produces later.
                if(!Character.isUpperCase(ch))
                {
                    fontFamilyName = 
                        Character.toUpperCase(ch) + 
                                      fontFamilyName.substring(1);
                }

                fontMap.put(fontFamilyName, new Font(fontFamilyName, 
                                                     Font.PLAIN, 
                                                     PREVIEW_FONT_SIZE));
            }

            // These three logical names are added whether or not the platform lists them, so they
            // always appear in the combo.
            fontMap.put("TimesRoman", 
                        new Font("TimesRoman", Font.PLAIN, PREVIEW_FONT_SIZE));
            fontMap.put("Helvetica",  
                        new Font("Helvetica",  Font.PLAIN, PREVIEW_FONT_SIZE));
            fontMap.put("Courier",    
                        new Font("Courier",    Font.PLAIN, PREVIEW_FONT_SIZE));

            // The names are taken after the extra entries are added, so those are included, and
            // they are sorted in case-sensitive String order.
            fontNames   = new String[fontMap.size()];
            fontMap.keySet().toArray(fontNames);
            Arrays.sort(fontNames);
        }

        // Each instance gets its own model over the shared name array, so a selection in one panel
        // does not move the combo of another.
        DefaultComboBoxModel model = new DefaultComboBoxModel(fontNames);
        fontCombo.setModel(model);
        fontCombo.setPopupRenderer(fontCombo.getRenderer());
        fontCombo.setAllowsVariablePopupWidth(true);
        fontCombo.setCompletionEnabled(true);
        fontCombo.setStrictCompletionEnabled(true);
        // Because the combo is editable, the user can type text, and actionPerformed ignores any
        // text that is not a key of fontMap.
        fontCombo.setEditable(true);

        c.gridx++;
        c.gridwidth = 3;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(fontCombo, c);


        c.gridx = 0;
        c.gridy++;

        previewPanel = new PreviewPanel();
        previewPanel.setOpaque(false);
        // The preview spans two columns and four rows and takes all spare width and height through
        // weights of 1.0.
        c.gridheight = 4;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;

        topPanel.add(previewPanel, c);

        // The constraints are reset to single, unweighted cells for the label and control pairs to
        // the right of the preview.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 2;
        topPanel.add(new JLabel(bundle.getString("Bold"), 
                                SwingConstants.TRAILING), 
                                c);

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        boldCheckBox = new JCheckBox("");
        boldCheckBox.setOpaque(false);
        topPanel.add(boldCheckBox, c);

        c.gridy++;
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(new JLabel(bundle.getString("Italic"), 
                                SwingConstants.TRAILING), 
                                c);

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        italicCheckBox = new JCheckBox("");
        italicCheckBox.setOpaque(false);
        topPanel.add(italicCheckBox, c);

        c.gridy++;
        c.gridx = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The same spinner row is labelled as the minimum size when two spinners are shown, and as
        // the only size otherwise.
        if(minMax)
            topPanel.add(new JLabel(bundle.getString("MinSize"), 
                                    SwingConstants.TRAILING), 
                                    c);
        else
            topPanel.add(new JLabel(bundle.getString("Size"), 
                                    SwingConstants.TRAILING), 
                                    c);

        // Starts at MIN_FONT_SIZE and steps by 1 within 3..48. Pinning the minimum size to the
        // preferred size keeps the grid bag from shrinking the spinner below two columns.
        minFontSpinner = new JSpinner(
                             new SpinnerNumberModel(MIN_FONT_SIZE, 
                                                    MIN_FONT_SIZE, 
                                                    MAX_FONT_SIZE, 
                                                    1));
        ((JSpinner.NumberEditor)minFontSpinner.getEditor()).getTextField().setColumns(2);
        minFontSpinner.setMinimumSize(minFontSpinner.getPreferredSize());

        if(Utils.getAllowsBoldFonts())
            minFontSpinner.setFont(minFontSpinner.getFont().deriveFont(Font.BOLD));

        c.gridx++;
        topPanel.add(minFontSpinner, c);


        c.gridy++;
        c.gridx = 2;
        // A weighty of 1.0 on the last row takes the extra height, so the rows above stay packed
        // near the top.
        c.weighty = 1.0;
        JLabel maxLabel = null;

        if(minMax)
        {
            maxLabel = new JLabel(bundle.getString("MaxSize"), 
                                  SwingConstants.TRAILING);
            topPanel.add(maxLabel, c);
        }

        c.gridx++;
        // Without minMax, maxFontSpinner stays null and marks single-size mode. Every later use
        // checks for null, and getMaximumFontSize then returns the minimum spinner's value.
        if(minMax) 
        {
            maxFontSpinner = new JSpinner(new SpinnerNumberModel(
                                              MIN_FONT_SIZE, 
                                              MIN_FONT_SIZE, 
                                              MAX_FONT_SIZE, 
                                              1));
            ((JSpinner.NumberEditor)maxFontSpinner.getEditor()).getTextField().setColumns(2);
            maxFontSpinner.setMinimumSize(maxFontSpinner.getPreferredSize());

            if(Utils.getAllowsBoldFonts())
                maxFontSpinner.setFont(maxFontSpinner.getFont().deriveFont(Font.BOLD));

            topPanel.add(maxFontSpinner, c);
        }
        else
            maxFontSpinner = null;

        topPanel.setBorder(BorderFactory.createCompoundBorder(
                               BorderFactory.createEmptyBorder(3,3,3,3),
                                   BorderFactory.createTitledBorder(
                                       BorderFactory.createEtchedBorder(), 
                                       bundle.getString("Font"))));
        add(topPanel, BorderLayout.CENTER);

        // When the box is not displayed it stays null, and getSelectedFont and setControlStates
        // treat that as not using the default.
        if(displayDefault)
        {
            JPanel lowerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            lowerPanel.setOpaque(false);

            defaultFontCheckBox = new JCheckBox(bundle.getString("UseDefault"));
            defaultFontCheckBox.setOpaque(false);
            lowerPanel.add(defaultFontCheckBox);
        
            add(lowerPanel, BorderLayout.SOUTH);
        }

        // Listeners are attached only after every control exists, so the setup above fires no
        // handler and the handlers can rely on each non-optional control being built.
        italicCheckBox.addItemListener(this);
        boldCheckBox.addItemListener(this);

        if(defaultFontCheckBox != null)
            defaultFontCheckBox.addItemListener(this);

        fontCombo.addActionListener(this);
        minFontSpinner.addChangeListener(this); 

        if(maxFontSpinner != null)
            maxFontSpinner.addChangeListener(this); 

        // The font field is still null here, so the preview draws nothing until setAttributes or a
        // selection supplies a font.
        defaultFont = DEFAULT_FONT;
    }

    /**
     * Sets the font used when the 'use default' checkbox is selected.
     *
     * @param font The default font or null for the built-in default.
     */
    public void setDefaultFont(final Font font)
    {
        // The preview is refreshed only in default mode, because otherwise it shows the user's
        // font, not this one.
        defaultFont = (font == null) ? DEFAULT_FONT : font;

        if(defaultFontCheckBox != null && defaultFontCheckBox.isSelected())
            setControlStates();
    }

    /**
     * Sets the default minimim font size.
     *
     * @param min The absolute minimum font size.
     */
    public void setDefaultMinimumFontSize(final int min)
    {
        // The value is not checked against the spinner range.
        defaultMinSize = min;
    }

    /**
     * Sets the default maximum font size.
     *
     * @param max The absolute maximum font size.
     */
    public void setDefaultMaximumFontSize(final int max)
    {
        defaultMaxSize = max;
    }

    /**
     * Sets all the various attributes on this panel.
     *
     * @param font The font to load.
     * @param minSize The minimum font size allowed.
     * @param maxSize The maximum font size allowed.
     * @param useDefault True to use the default font and disable controls.
     */
    public void setAttributes(Font font, 
                              int minSize, 
                              int maxSize, 
                              boolean useDefault)
    {
        // A null font falls back to the built-in default.
        if(font == null)
            font = DEFAULT_FONT;

        // The font is stored at its own size, but the checkbox events below may replace it with a
        // copy at the preview size.
        this.font = font;

        /*
          The minimum size needs to always be >= font.getSize().
        */
        if(font.getSize() > minSize)
            minSize = font.getSize();

        // Load up the UI.
        String fontName = getFontName(font);
        fontCombo.setSelectedItem(fontName);

        // Each setSelected that changes a box's state fires itemStateChanged. While font is
        // non-null, that handler re-derives font from the current box states at the preview size.
        boldCheckBox.setSelected(font.isBold());
        italicCheckBox.setSelected(font.isItalic());

        // Setting the minimum spinner fires stateChanged, which can move the other spinner. For
        // example, with a 12-point font, minSize 8 and maxSize 10, the minimum becomes 12 and the
        // max spinner is raised to 12. Setting the max to 10 then lowers the minimum back to 10.
        minFontSpinner.setValue(Utils.internInt(Math.max(minSize, MIN_FONT_SIZE)));

        if(maxFontSpinner != null)
            maxFontSpinner.setValue(Utils.internInt(Math.min(maxSize, MAX_FONT_SIZE)));

        // When this changes the box to ticked, itemStateChanged loads the default sizes and font,
        // replacing what was set above.
        if(defaultFontCheckBox != null)
            defaultFontCheckBox.setSelected(useDefault);

        // Called last so the enabled states and preview reflect whatever the listeners left
        // behind.
        setControlStates();
    }

    /**
     * Gets the font currently selected.
     *
     * @return The font or null if there is no selection.
     */
    public Font getSelectedFont()
    {
        // Returns null only when default mode is off and no font has been loaded or selected yet.
        return ((defaultFontCheckBox != null) && 
                 defaultFontCheckBox.isSelected()) ?
                    defaultFont : font;
    }

    /**
     * Gets the user-specified minimum font size.
     *
     * @return The user-specified font size.
     */
    public int getMinimumFontSize() 
    {
        return ((Integer)minFontSpinner.getValue()).intValue();
    }

    /**
     * Gets the user-specified maximum font size.
     *
     * @return The user-specified maximum font size.
     */
    public int getMaximumFontSize()
    {
        // In single-size mode the one spinner serves as both the minimum and the maximum.
        if(maxFontSpinner != null)
            return ((Integer)maxFontSpinner.getValue()).intValue();

        return ((Integer)minFontSpinner.getValue()).intValue();
    }

    /*
      ActionListener implementation.
    */
    public void actionPerformed(final ActionEvent evt) 
    {
        // Typed text that is not a family key gives a null lookup, and the method then leaves
        // everything unchanged.
        String fontName = (String)fontCombo.getSelectedItem();

        Font selectedFont = (Font)fontMap.get(fontName);

        if (selectedFont != null)
        {
            // The map holds plain fonts, so the current bold and italic boxes are applied on top
            // of the chosen family.
            selectNewFont(selectedFont);
            setControlStates();
        }
    }

    /*
      ItemListener implementation.
    */
    public void itemStateChanged(final ItemEvent evt) 
    {
        Component comp = (Component)evt.getSource();

        if(comp == defaultFontCheckBox && defaultFontCheckBox.isSelected())
        {
            // In min/max mode both spinners take the configured default bounds. In single mode the
            // one spinner takes the default font's own size.
            if(maxFontSpinner != null)
            {
                minFontSpinner.setValue(Utils.internInt(defaultMinSize));
                maxFontSpinner.setValue(Utils.internInt(defaultMaxSize));
            }
            else
                minFontSpinner.setValue(defaultFont.getSize());

            font = defaultFont;

            // This is a linear, case-sensitive search for the default font's name. If no item
            // matches, the combo keeps its current selection.
            int loc = -1;
            for(int i = 0; i < fontCombo.getModel().getSize(); i++)
            {
                String f = (String)fontCombo.getModel().getElementAt(i);

                if(f.equals(defaultFont.getName()))
                {
                    loc = i;
                    break;
                }
            }

            if(loc != -1)
                fontCombo.setSelectedIndex(loc);
        }
        else
            if((comp == italicCheckBox || comp == boldCheckBox) && font != null)
                selectNewFont(font);

        // Runs for every item event, including unticking the default box, which has no branch of
        // its own. The font field then still holds the default font assigned when the box was
        // ticked.
        setControlStates();
    }

    /*
      ChangeListener implementation.
    */
    public void stateChanged(final ChangeEvent evt)
    {
        // Both spinners report here, and the one the user changed wins. For example, with min 12
        // and max 20, raising min to 24 sets max to 24, and lowering max to 10 sets min to 10. The
        // resulting event finds min equal to max and stops.
        JSpinner spinner = (JSpinner)evt.getSource();

        final int minValue;
        final int maxValue;

        minValue = ((Integer)minFontSpinner.getValue()).intValue();
        maxValue = maxFontSpinner != null ? 
                       ((Integer)maxFontSpinner.getValue()).intValue() 
                       : minValue;

        // In single-size mode maxValue equals minValue, so this branch never runs.
        if(minValue > maxValue)
        {
            if(spinner == minFontSpinner)
            {
                /*
                  Since the max font size needs to be >= the min font size we
                  reset the max font spinner.
                */
                if(maxFontSpinner != null)
                    maxFontSpinner.setValue(Utils.internInt(minValue));
            }
            else
                /*
                  Since the the min font size needs to be <= the max font 
                  size we reset the min font spinner.
                */
                minFontSpinner.setValue(Utils.internInt(maxValue));
        }
    }

    /*
      Utility methods.
    */
    private void selectNewFont(final Font baseFont) 
    {
        // The style comes only from the checkboxes, not from baseFont, so an italic base font
        // becomes plain when italic is unticked.
        int style = 0;

        if(italicCheckBox.isSelected())
            style |= Font.ITALIC;

        if(boldCheckBox.isSelected()) 
            style |= Font.BOLD;

        // The size is always set to the preview size. The sizes the user chooses are held only in
        // the spinners.
        font = baseFont.deriveFont(style).deriveFont((float) PREVIEW_FONT_SIZE);
    }

    private void setControlStates() 
    {
        // A missing default box counts as not ticked.
        boolean useDefault = (defaultFontCheckBox != null 
                              && defaultFontCheckBox.isSelected());

        minFontSpinner.setEnabled(!useDefault);

        if(maxFontSpinner != null)
            maxFontSpinner.setEnabled(!useDefault);

        // When FontManager reports that fonts are not supported, the combo stays disabled in both
        // modes.
        if(FontManager.isFontSupported())
            fontCombo.setEnabled(!useDefault);
        else
            fontCombo.setEnabled(false);

        boldCheckBox.setEnabled(!useDefault);
        italicCheckBox.setEnabled(!useDefault);

        previewPanel.setFont(useDefault ? defaultFont : font);
    }

    private String getFontName(final Font font)
    {
        // The name is brought to the form used for the combo keys. For example, "serif.bold"
        // becomes "Serif".
        String fontName = font.getName();

        // drop anything from the first dot onwards, unless the name starts with one
        int index = fontName.indexOf(".");
       
        // A dot at index 0 is kept, so a name such as ".x" is left whole.
        if( index > 0 )
            fontName = fontName.substring(0, index);

        char ch = fontName.charAt(0);

        if(Character.isLowerCase(ch))
            fontName = Character.toUpperCase(ch) + fontName.substring(1);

        return fontName;
    }

    /*
      Inner class used as a preview of the selected font.
    */
    private static class PreviewPanel extends JPanel
    {
        /**
         * The same fixed 100x100 size is returned as both preferred and minimum, so the grid bag
         * grows the preview only through its weights.
         */
        private Dimension       prefSize    = new Dimension(100, 100);
        private Font            font;
        private FontMetrics     fontMetrics;
        private int             stringWidth;
        /**
         * The gap in pixels between the text and each side line.
         */
        private final int       GAP = 4;
        private final String    PREVIEW_STRING = "AayY123";

        /**
         * Creates a new object.
         */
        PreviewPanel()
        {
            setOpaque(false);
            setBorder(BorderFactory.createCompoundBorder(
                           BorderFactory.createEmptyBorder(3,3,3,3),
                                BorderFactory.createTitledBorder(
                                    BorderFactory.createEtchedBorder(), 
                                    bundle.getString("Preview"))));
        }

        public Dimension getPreferredSize()
        {
            return prefSize;
        }

        public Dimension getMinimumSize()
        {
            return prefSize;
        }

        /**
         * Sets the font for this preview.
         *
         * @param font The font for the preview.
         */
        public void setFont(final Font font) 
        {
            // Overrides Component.setFont without calling super, so the font is held only in this
            // field. A null clears the preview, and paintComponent then draws nothing. A font
            // equal to the stored preview copy skips recomputing the metrics and width.
            if (font == null)
            {
                this.font = null;
                fontMetrics = null;
            }
            else if(!font.equals(this.font)) 
            {
                this.font = getPreviewFont(font);
                fontMetrics = getFontMetrics(this.font);
                stringWidth = fontMetrics.stringWidth(PREVIEW_STRING);
            }

            repaint();
        }

        private Font getPreviewFont(final Font userFont)
        {
            // The font is rebuilt from its face name and style at PREVIEW_FONT_SIZE, so any
            // incoming size is shown at the preview size.
            return new Font(userFont.getFontName(), 
                            userFont.getStyle(), 
                            PREVIEW_FONT_SIZE);
        }

        public void paintComponent(Graphics g)
        {
            if (font != null)
            {
                // Drawing uses a copy of the Graphics, so the clip, colour and font changes do not
                // leak to the caller. The copy is disposed at the end.
                g = g.create();

                Insets insets = getInsets();

                int width       = getWidth()  - insets.left - insets.right;
                int height      = getHeight() - insets.top  - insets.bottom;

                g.setClip(insets.left, insets.top, width, height);

                g.setColor(Color.white);
                g.fillRect(insets.left, insets.top, width, height);
          
                g.setColor(Color.black);

                // vertically center the text
                int y = insets.top + (height / 2);

                // y is the text baseline at the vertical middle, so the glyphs sit above the
                // centre line and the side lines run along that baseline.
                g.setFont(font);
                g.drawString(PREVIEW_STRING, 
                             insets.left + ((width - stringWidth) / 2), 
                             y);

                // draw the lines if need be
                int slop = (width - stringWidth) / 2;

                // Example: width 200, text 80 gives slop 60. The text starts at left+60, the left
                // line runs from left to left+56, and the right line runs from left+144 to
                // left+200. No lines are drawn when slop is 4 or less, including when the text is
                // wider than the area.
                if (slop > GAP) 
                {
                    g.drawLine(insets.left, 
                               y, 
                               insets.left + slop - GAP, 
                               y);

                    g.drawLine(insets.left + width - slop + GAP, 
                               y, 
                               insets.left + width, 
                               y);
                }

                g.dispose();
            }
        }
    }// End of: static class PreviewPanel extends JPanel
}
