package com.peltalor.util;

import java.util.AbstractList;

/**
 * Slightly faster version of vector.  Notably, the internal data
 * structure can be externally controlled.
 * <p/>
 * This uses no synchronisation at all.
 * <p/>
 * It is used as part of the tree node code.
 */
public class FastList
extends AbstractList
{
    private Object[] content;

    private int size;

    public FastList(int capacity)
    {
        content=new Object[capacity];
    }

    public FastList(Object[] content)
    {
        this.content=content;
        size=content.length;
    }

    public void reset(int capacity)
    {
        size=0;
        if(capacity>content.length||capacity<content.length/2)
        {
            content=new Object[capacity];
        }
    }

    @SuppressWarnings("SuspiciousSystemArraycopy")
    public boolean add(Object obj)
    {
        this.content[size++]=obj;
        return true;
    }

    /**
     * For speed this does not check bounds.
     * <p/>
     * Unlike Vector, this is unsynchronised.
     */
    public Object set(int index,Object obj)
    {
                Object o=content[index];
                content[index]=obj;
                return o;
    }

    /**
     * For speed this does not check bounds.
     * <p/>
     * Unlike Vector, this is unsynchronised.
     */
    public Object get(int index)
    {
                return content[index];
    }

    public int size()
    {
        return size;
    }

    @SuppressWarnings("SuspiciousSystemArraycopy")
    public Object[] toArray(Object[] array)
    {
            if(array.length<size) array=(Object[])java.lang.reflect.Array.newInstance(array.getClass().getComponentType(),size);
            System.arraycopy(content,0,array,0,size);
            if(size<array.length) array[size]=null;
            return array;
    }

    Object[] getContent()
    {
        return content;
    }
}
