package com.peltalor.util.compound;

import com.peltalor.util.PropertyChangeSource;

import java.util.AbstractList;

/**
 * An interface representing compound objects, i.e. object which may carry 
 * (potentially large amounts of) sub-objects
 */
public interface CompoundObject<TYPE> extends PropertyChangeSource
{
    /** If this object is compound */
    boolean isCompound();

    /**
     * If this is a subobject, such as in case of compound objects, if this
     * subobject can be "drilled down"
     */
    boolean isDrillable();

    /**
     * The value is negative, so it cannot be confused with a real count, including zero.
     */
    int EMPTY_SUB_OBJ_COUNT = -999; // default value for object without subObjects
    
    /** get sub-object count */    
    int getSubObjectCount();

    /**
     * Property name for changes of the sub-objects
     */
    String SUB_OBJECTS = "subObjects";

    AbstractList<TYPE> getSubObjects();
}
