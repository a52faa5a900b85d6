package com.peltalor.swingext;

import java.text.ParseException;

/**
 * An interface for validating that the text is the desired type.
 * It has a single method to validate strings and may return a transformed
 * parsed object.
 * Each InputField accepts this interface to change the field characteristic.
 */
public interface InputFieldValidator
{
   /**
    * @param s the string to validate
    * @return the parsed string
    * @throws java.text.ParseException if validation failed
    */
   Object validate( String s ) throws ParseException;

   /**
    * @return the default value object to use when validation fails
    */
   Object getDefaultValue();
}
