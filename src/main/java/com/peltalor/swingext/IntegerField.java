package com.peltalor.swingext;

import java.text.ParseException;

/**
 * A right-aligned text field that holds a long value and validates itself.
 */
public class IntegerField extends FormTextField implements InputFieldValidator {

   /**
    * One shared Long 0 is returned by every instance as the default value.
    */
   private static Long defaultValue = new Long(0);

   /**
    * Create a new empty IntegerField.  The value of the Field is "0".
    * @param columns the expected number of columns
    */

   public IntegerField( int columns ) {
      this ( 0, columns );
   }

   /**
    * Create a new IntegerField with the valid integer value.
    * Invalid values will be caught in the Validator.
    * @param value the initial value
    * @param columns the expected number of columns
    */

   public IntegerField ( long value, int columns ) {
      super ( columns );
      setValue ( value );
      setHorizontalAlignment ( RIGHT );
      // The field validates itself, so validate() below governs what text is accepted.
      setValidator ( this );
   }

   /**
    * Return the integer value.  If the field has a bad value,
    * 0 is returned.
    * @return the value of the field or 0.
    */

   public long getLongValue () {
      try {
         // Bad text gives 0 instead of an exception. A non-Number stored through setValue(Object)
         // would throw ClassCastException here.
         return ( ( Number ) getValue ()).longValue ();
      } catch ( ParseException e ) {
         return ( 0 );
      }
   }


   /**
    * Change the value of the field.  This sets the value in the
    * super class with a Long object.
    * @param value the new value.
    */

   public void setValue ( long value ) {
      super.setValue ( new Long ( value ));
   }


   /**
    * Change the value of the field.  This sets the value in the
    * super class with a Long object.
    * @param value the new value.
    */

   public void setValue ( int value ) {
      super.setValue ( new Long ( value ));
   }


   /**
    * Change the value of the field.  This sets the value in the
    * super class with a Long object.
    * @param value the new value
    */

   public void setValue ( Number value ) {
      // A null value throws NullPointerException.
      setValue ( value.longValue() );
   }


   /**
    * Change the value of the field.  Numbers are stored in the
    * super class as a Long object; other values are passed on unchanged.
    * @param value the new value
    */

   public void setValue ( Object value ) {
      // Every Number type goes through longValue, so 3.9 is stored as 3. Other objects are stored
      // unchanged.
      if ( value instanceof Number ) {
         setValue ((Number) value );
      } else {
         super.setValue ( value );
      }
   }


   // InputFieldValidator

   /**
    * Return the parsed long as a Long object.
    * @param value the string with a number
    * @return the integer as a Long object
    * @throws ParseException if the value is not a valid long
    * @see com.peltalor.swingext.InputFieldValidator
    */
   public Object validate( String value ) throws ParseException {
      try {
         // Accepts an optional sign and digits only: "1,000", " 5" and values outside the long
         // range fail. So does null, and every failure becomes a ParseException at offset 0.
         Number retVal =  Long.valueOf( value );
         return (retVal);
      } catch ( Exception x) {
         throw new ParseException( "Illegal number", 0);
      }
   }


   /**
    * The default integer value if the field is not valid.
    * @return 0
    * @see com.peltalor.swingext.InputFieldValidator
    */
   public Object getDefaultValue() {
      return defaultValue;
   }




   /**
    * Converts the internal value to a String for display.
    * A null value is shown as an empty string.
    */
   protected String convertToText ( Object value ) {
      return (value == null ? "" : value.toString());
   }
} // IntegerField
