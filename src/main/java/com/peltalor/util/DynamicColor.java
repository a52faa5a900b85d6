package com.peltalor.util;

import java.awt.Color;

/**
 * Useful in circumstances when a color needs to change and a normal Color
 * would make the implementation less convenient.
 */
public class DynamicColor
extends Color
{

    private int colorValue;

    public DynamicColor()
    {
        this(black);
    }

    public DynamicColor(Color color)
    {
        super(0,0,0);
        setColor(color);
    }

    @Override
    public int getRGB()
    {
        return colorValue;
    }

    public void setColor(Color color)
    {
        colorValue=color.getRGB();
    }

    public void setColor(int rgba)
    {
        colorValue=rgba;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Color&&colorValue==((Color)obj).getRGB();
    }

    @Override
    public int hashCode()
    {
        return colorValue;
    }
}
