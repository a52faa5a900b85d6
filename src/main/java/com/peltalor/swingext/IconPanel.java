package com.peltalor.swingext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A panel that paints an icon, either tiled from the top left corner or
 * centered. The background is only painted when the panel is opaque.
 */
public class IconPanel extends JPanel
{
    /** Icon will be tiled in a grid starting at the top left corner */
    public final static int TILED = 0;

    /** The icon will be centered vertically and horizontally */
    public final static int CENTERED = 1;

    /** The icon being drawn */
    private Icon icon;

    /** The style we'll be drawing the icon in */
    private int style;

    /**
     * Width of the tile/icon that we are displaying (-1 when there is no icon)
     */
    private int iconWidth;

    /**
     * Height of the tile/icon that we are displaying
     */
    private int iconHeight;

    /**
     * Normal preferred size
     */
    private Dimension preferredSize = new Dimension();

    /**
     * Set to a non-null value if the preffered size has been explitly set
     */
    private Dimension overridePreferredSize = null;

    /**
     * Cached rectangle to save us having to continually realloc an object
     */
    private Rectangle clipRect = new Rectangle();

    /**
     * Constructs a new IconPanel with no icon and defaults to TILED
     * rendering style
     */
    public IconPanel()
    {
        this(null, TILED);
    }

    /**
     * Construct an IconPanel with the supplied icon and defaults to TILED
     * rendering style.
     */
    public IconPanel(Icon tile)
    {
        this(tile, TILED);
    }

    /**
     * Construct an <code>IconPanel</code> that displays <code>icon</code>
     * using <code>style</code>.
     */
    public IconPanel(Icon icon, int style)
    {
        // setStyle repaints only on a change. style starts at TILED (0), so passing TILED here
        // causes no repaint.
        setIcon(icon);
        setStyle(style);
        calculatePrefSize();
    }

    public int getStyle()
    {
        return style;
    }

    /**
     * Sets the style that the panel will attempt to tile the icon. Specify TILED
     * to tile the image, or CENTERED to just paint one at the center
     */
    public void setStyle(int newStyle)
    {
        // Only TILED and CENTERED are accepted. Anything else throws before style changes.
        if (newStyle != CENTERED && newStyle != TILED)
            throw new IllegalArgumentException("Illegal style value");

        int old = style;
        style = newStyle;
        if (style != old)
            repaint();
    }

    /**
     * Returns a reference to the icon which has been set to tile our screen
     */
    public Icon getIcon()
    {
        return icon;
    }

    /**
     * Sets the Icon to tile the panel with
     */
    public void setIcon(Icon ic)
    {
        // The size is read once here, so an icon whose size changes later needs setIcon again. -1
        // marks "no icon" for calculatePrefSize and paintComponent.
        icon = ic;
        if (icon != null)
        {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        else
        {
            iconWidth = -1;
            iconHeight = -1;
        }
        calculatePrefSize();
        repaint();
    }

    /**
     * Returns the internal Dimension, recomputed on every call, or the override object exactly as
     * given.
     */
    public Dimension getPreferredSize()
    {
        if (overridePreferredSize != null)
            return overridePreferredSize;

        calculatePrefSize();
        return preferredSize;
    }

    /**
     * Minimum equals preferred, so layouts do not shrink the panel below the icon plus insets.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Passing null clears the override and returns to the computed size.
     */
    public void setPreferredSize(Dimension size)
    {
        super.setPreferredSize(size);
        overridePreferredSize = size;
    }

    /**
     * Insets change with the border, so the computed size is refreshed.
     */
    public void setBorder(Border border)
    {
        super.setBorder(border);
        calculatePrefSize();
    }

    public void paintComponent(Graphics g)
    {
        if (isOpaque())
            super.paintComponent(g);

        if (icon != null && iconWidth > 0 && iconHeight > 0)
        {
            Dimension d = getSize();

            // The clip is read before the insets clip is added, so tiles are chosen from the area
            // actually being repainted.
            g.getClipBounds(clipRect);
            // Drawing on a copy keeps the clip and translate from leaking into the caller's
            // Graphics. Only the copy is disposed.
            g = g.create();

            Insets insets = getInsets();
            g.clipRect(insets.left,
                       insets.top,
                       d.width - insets.left - insets.right,
                       d.height - insets.top - insets.bottom);

            if (style == CENTERED)
            {
                // Centred in the full size, ignoring insets, so the insets clip may cut the icon's
                // edges.
                Rectangle drawRect = new Rectangle((d.width - iconWidth) / 2,
                                                   (d.height - iconHeight) / 2,
                                                   iconWidth,
                                                   iconHeight);
                if (drawRect.intersects(clipRect))
                {
                    icon.paintIcon(this, g, drawRect.x, drawRect.y);
                }
            }
            else
            {
                g.translate(insets.left, insets.top);
                clipRect.translate(-insets.left, -insets.top);

                // Snaps to the tile grid. Example: with 32 pixel tiles and a clip at x 70 with
                // width 50, startX is 64, rightClipX 119 and endX 96, so tiles go at 64 and 96.
                // Division truncates toward zero, so a clip starting inside the left inset starts
                // at 0; that area is clipped off anyway.
                int startY = (clipRect.y / iconHeight) * iconHeight;
                int startX = (clipRect.x / iconWidth) * iconWidth;
                int upperClipY = clipRect.y + clipRect.height - 1;
                int rightClipX = clipRect.x + clipRect.width - 1;
                int endY = (upperClipY / iconHeight) * iconHeight;
                int endX = (rightClipX / iconWidth) * iconWidth;

                for (int y = startY; y <= endY; y += iconHeight)
                {
                    for (int x = startX; x <= endX; x += iconWidth)
                    {
                        icon.paintIcon(this, g, x, y);
                    }
                }
            }

            g.dispose();
        }
    }

    private void calculatePrefSize()
    {
        // setBorder can run from the JPanel constructor before this class's field initialisers, so
        // preferredSize may still be null.
        if (preferredSize != null)
        {
            Insets insets = getInsets();
            if (iconWidth == -1 || iconHeight == -1)
            {
                preferredSize.width = insets.left + insets.right;
                preferredSize.height = insets.top + insets.bottom;
            }
            else
            {
                preferredSize.width = iconWidth + insets.left + insets.right;
                preferredSize.height = iconHeight + insets.top + insets.bottom;
            }

            // The layout's size for the children can only enlarge the icon-based size, never
            // shrink it.
            if (getComponentCount() != 0)
            {
                Dimension childPrefSize = super.getPreferredSize();
                preferredSize.width = Math.max(preferredSize.width, childPrefSize.width);
                preferredSize.height = Math.max(preferredSize.height, childPrefSize.height);
            }
        }
    }
}
