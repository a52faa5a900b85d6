package com.peltalor.util;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A simple extension of DefaultMutableTreeNode whose children can be
 * set in one go from a FastList.
 */
public class FastMutableTreeNode
extends DefaultMutableTreeNode
{

    public FastMutableTreeNode()
    {
        this(null,true);
    }

    public FastMutableTreeNode(Object userObject)
    {
        super(userObject,true);
    }

    public FastMutableTreeNode(Object userObject,boolean allowsChildren)
    {
        super(userObject,allowsChildren);
    }

    @SuppressWarnings("unchecked")
    public void setChildren(FastList list)
    {
        if(!allowsChildren)
        {
            throw new IllegalStateException("Does not allow children!");
        }
        int size=list.size();
        Object[] content=list.getContent();
        for(int i=0;i<size;i++)
        {
            ((FastMutableTreeNode)content[i]).setParent(this);
        }
        children=new Vector<TreeNode>(list);
    }

    /**
     * Be careful with this, the Vector IS OWNED by me!
     */
    @SuppressWarnings("DesignForExtension")
    public Vector getChildren()
    {
        return children;
    }

    @SuppressWarnings("DesignForExtension")
    public Object[] getChildrenAsArray()
    {
        return children==null?new TreeNode[0]:children.toArray();
    }
}
