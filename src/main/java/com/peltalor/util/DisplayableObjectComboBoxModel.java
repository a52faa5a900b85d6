package com.peltalor.util;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * An extension of <B>DelegatedComboBoxModel</B> in which wildcards
 * may be allowed.  The style of wildcards are determined by the
 * <CODE>WILDCARD_XXX</CODE> constants.  If the style is
 * <CODE>WILDCARD_NONE</CODE>, no wildcards are inserted, if the style is
 * <CODE>WILDCARD_ANY</CODE>, an "Any" wildcard is inserted before the first
 * element of the delegated model.
 */
public class DisplayableObjectComboBoxModel
extends DelegatedComboBoxModel
{

    /**
     * No wildcards
     */
    public static final int WILDCARD_NONE = 0;
    /**
     * "Any" wildcards
     */
    public static final int WILDCARD_ANY = 1;
    /**
     * "Default" wildcards
     */
    public static final int WILDCARD_DEFAULT = 2;

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.util_resources");

    private static DefaultListModel anyWildcardListModel = new DefaultListModel<String>();

    private static DefaultListModel defaultWildcardListModel = new DefaultListModel<String>();

    private static final String ANY_WILDCARD_TEXT = bundle.getString("AnyText");

    private static final String DEFAULT_WILDCARD_TEXT = bundle.getString("DefaultText");

    private int wildcardStyle;

    private boolean hasWildcard;

    /**
     * The model passed to <B>DisplayableObjectComboBoxModel</B> is the
     * actual one used to create this class so it can be accessed from
     * <B>DelegatedComboBoxModel</B>
     */
    private ListModel model;

    private String nameOfNullSelection;

    static
    {
        anyWildcardListModel.addElement(ANY_WILDCARD_TEXT);
        defaultWildcardListModel.addElement(DEFAULT_WILDCARD_TEXT);
    }

    /**
     * Construct a model with the specified source and wildcard style.
     *
     * @param source        the source of the model.
     * @param wildcardStyle the style of wildcard.
     */
    public DisplayableObjectComboBoxModel(ListModel source,int wildcardStyle)
    {
        super(wildcardStyle!=WILDCARD_NONE&&source!=null?new CompoundListModel(new ListModel[]{getWildcardModel(wildcardStyle),source}):source);
        this.wildcardStyle = wildcardStyle;
        hasWildcard = wildcardStyle!=WILDCARD_NONE;
        model = source;
    }

    /**
     * Construct a model with the specified source and
     * name of null selection.
     *
     * @param source        the source of the model.
     * @param nameOfNullSelection value to display if nothing selected.
     */
    public DisplayableObjectComboBoxModel(ListModel source, String nameOfNullSelection)
    {
        super(nameOfNullSelection==null||source==null?source:new CompoundListModel(new ListModel[]{getWildcardModel(nameOfNullSelection), source}));
        this.nameOfNullSelection = nameOfNullSelection;
        hasWildcard = wildcardStyle!=WILDCARD_NONE;
        model = source;
    }

    /**
     * Returns the string representation used for the wildcard if used.
     *
     * @return the <CODE>String</CODE> representation of the wildcard,
     *         or <CODE>null</CODE> if wildcards are not used.
     */
    public String getWildcardValue()
    {
        switch(wildcardStyle)
        {
            case WILDCARD_ANY:return ANY_WILDCARD_TEXT;
            case WILDCARD_DEFAULT:return DEFAULT_WILDCARD_TEXT;
            default:return nameOfNullSelection;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setModel(ListModel model)
    {
        this.model = model;
        ListModel wildcardModel=hasWildcard?getWildcardModel(wildcardStyle):nameOfNullSelection!=null?getWildcardModel(nameOfNullSelection):null;
        super.setModel(wildcardModel!=null&&model!=null?new CompoundListModel(new ListModel[]{wildcardModel,model}):model);
    }

    /**
     * {@inheritDoc}
     */
    public ListModel getModel()
    {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
        super.dispose();
        model = null;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({"SimplifiableIfStatement", "ObjectEquality"})
    public void setSelectedItem(Object o)
    {
        if(o==null||o.equals("")) o=getWildcardValue();
        else if(getWildcardValue()!=null&&o.equals(getWildcardValue()));
        else if(o instanceof String)
        {
            // If the strings match, might as well set to the correct DisplayableObject
            for(int i=0,n=getSize();i<n;i++)
            {
                Object value=getElementAt(i);
                if(value instanceof DisplayableObject)
                {
                    DisplayableObject dobj=(DisplayableObject)value;
                    if(o.equals(dobj.getShortDisplayName())||o.equals(dobj.getFullDisplayName()))
                    {
                        o=dobj;
                        break;
                    }
                }
            }
        }
        else if(o instanceof DisplayableObject)
        {
            // check to make sure it's one of the legitimate ones in the list
            if(!contains(o))
            {
                return;
            }
        }
        else return;
        super.setSelectedItem(o);
    }

    private boolean contains(Object o)
    {
        for(int i=0,n=getSize();i<n;i++)
        {
            Object value=getElementAt(i);
            if(value!=null)
            {
                if(value.equals(o)) return true;
            }
        }

        return false;
    }

    /**
     * The behaviour of this method is quite different from that of the
     * normal <B>ComboBoxModel</B> because it returns the
     * <B>DisplayableObject</B> as the list of <B>DisplayableObject</B>s
     * are converted to <B>String</B>s to be set to the Combo Box.
     *
     * @return the selected <B>DisplayableObject</B>
     */
    @SuppressWarnings("ObjectEquality")
    public Object getSelectedItem()
    {
        Object o= super.getSelectedItem();
        if(o==getWildcardValue()) return nameOfNullSelection==null?null:o;
        if(o instanceof String)
        {
            for(int i=0,n=getSize();i<n;i++)
            {
                Object value=getElementAt(i);
                if(value instanceof DisplayableObject)
                {
                    DisplayableObject dobj=(DisplayableObject)value;
                    if(o.equals(dobj.getShortDisplayName())||o.equals(dobj.getFullDisplayName()))
                    {
                        return dobj;
                    }
                }
            }
            return null;
        }
        return o;
    }

    private static ListModel getWildcardModel(int style)
    {
        switch(style)
        {
            case WILDCARD_ANY:return anyWildcardListModel;
            case WILDCARD_DEFAULT:return defaultWildcardListModel;
            default:throw new IllegalArgumentException("Incorrect style!");
        }
    }

    private static ListModel getWildcardModel(String nameOfNullSelection)
    {
        DefaultListModel lm = new DefaultListModel<String>();
        lm.addElement(nameOfNullSelection);
        return lm;
    }
}
