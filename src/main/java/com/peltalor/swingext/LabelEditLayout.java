package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * The LabelEditLayout manager creates a 2-column table,
 * with labels dynamically sized based on the maximum name.
 */



public class LabelEditLayout implements LayoutManager {

   /**
    * Collection of LabeledField objects.
    */
   ArrayList fields = new ArrayList();

   /**
    * spacing is the gap between rows, surroundings the outer margin, and spacer the gap between
    * the label column and the components.
    */
   private int spacing = 1;
   private int surroundings = 2;
   private Color labelForeground = Color.BLACK;
   private int spacer = 5;

   /**
    * Marks the labels this layout creates, so they are never taken as rows of their own.
    */
   private class SpecialLabel extends JLabel {
       SpecialLabel(String s) {
          super(s);
       }
   }

   private class LabeledField {
      LabeledField(String str, Component component) {
         this.component = component;
         label = new SpecialLabel(str);
      }
      Component component;
      SpecialLabel label;
      boolean labelAdded = false;
   }

   /**
    * Create a LabelEditLayout manager with the default spacing.
    */

   public LabelEditLayout() {
      // The no-argument form uses a margin of 4, while the one-argument form uses 5.
      this ( 1, 4 );
   }

   /**
    * Create a LabelEditLayout manager with the specified spacing.
    * @param spacing between labels and components.
    */

   public LabelEditLayout ( int spacing ) {
      this ( spacing, 5 );
   }


   public  LabelEditLayout ( int spacing, int insets) {
      super ( );
      this.spacing = spacing;
      this.surroundings = insets;
   }

   /**
    * Add a component to the container.  This takes the label
    * and creates a new JLabel.
    * @param string the label of the component
    * @param component the component to be added.
    */

   public void addLayoutComponent ( final String string, final Component component ) {
      // Rows appear in the order added. Container.add only calls this when a String constraint is
      // given, and that string becomes the label text.
      if (!(component instanceof SpecialLabel)) {
         fields.add ( new LabeledField ( string, component ));
      }
   }

   /**
    * Delete a component from the container
    * @param component the component
    */

   public void removeLayoutComponent ( Component component ) {
      Iterator iter = fields.iterator ();
      while ( iter.hasNext ()) {
         LabeledField field = ( LabeledField ) iter.next ();
         // Matches by identity and removes only the first matching row, with its label.
         if ( field.component == component ) {
            iter.remove ();
            if ( field.label.getParent () != null ) {
               field.label.getParent ().remove ( field.label );
            }
            return;
         }
      }
   }


   /**
    * Set the label for a component.
    * @param component the component
    * @param label the label to change
    */

   public void setLabel ( Component component, String label ) {
      for ( int i = 0; i < fields.size (); i++ ) {
         LabeledField labeledField = ( LabeledField ) fields.get( i );
         if ( labeledField.component == component ) {
            labeledField.label.setText( label );
            break;
         }
      }
   }
   /**
    * Show or hide the label of a component.
    * @param c the component
    * @param visable whether the label is visible
    */

   public void setLabelVisable ( Component c, boolean visable ) {
      for ( Iterator iter = fields.iterator(); iter.hasNext(); ) {
         LabeledField labeledField = ( LabeledField ) iter.next();
         if ( labeledField.component == c ) {
            labeledField.label.setVisible( visable );
            break;
         }
      }
   }

   /**
    * For a label created by this layout, return the first laid out component;
    * any other component is returned unchanged.
    * @param c the component
    * @return the component to use
    */

   public Component getIgnoreComponents ( Component c ) {
      if (c instanceof SpecialLabel){
         for ( Iterator iter = fields.iterator(); iter.hasNext(); ) {
            LabeledField labeledField = ( LabeledField ) iter.next();
            return labeledField.component;
         }
      }
      return c;
   }

   /**
    * Set the foreground color of all labels.
    * @param c the new foreground color
    */

   public void setLabelForeGround ( Color c ) {
      // Also stored so layoutContainer reapplies it to each visible label.
      labelForeground = c;
      for ( int i = 0; i < fields.size (); i++ ) {
         LabeledField labeledField = ( LabeledField ) fields.get( i );
         labeledField.label.setForeground(c);
      }
   }

   /**
    * Return the preferred layout size of the container.
    * @param parent the parent container
    * @return the preferred size
    */

   public Dimension preferredLayoutSize ( Container parent ) {
      // Example with zero insets, spacing 1 and margin 4, for two rows 20 high with widths 50/100:
      // height 20+1+20+1+4+4-1 = 49; width 50+100+4+4+5 = 163.
      Dimension result = new Dimension ( 0, 0 );
      double labelWidth = 0.;
      double componentWidth = 0.;
      for ( int i = 0; i < fields.size (); i++ ) {
         LabeledField field = ( LabeledField ) fields.get( i );
         // Hidden components and their labels take no space. Label and component widths are
         // maximised separately.
         if ( field.component.isVisible () ) {
            Dimension d = field.component.getPreferredSize ();
            Dimension td = field.label.getPreferredSize ();
            if ( componentWidth < d.getWidth ()) {
               componentWidth = d.getWidth ();
               result.setSize ( componentWidth + labelWidth, result.getHeight ());
            }
            if ( labelWidth < td.getWidth ()) {
               labelWidth = td.getWidth ();
               result.setSize ( componentWidth + labelWidth, result.getHeight ());
            }
            result.height += d.getHeight () + spacing;
         }
      }
      result.width += parent.getInsets ().left + surroundings;
      result.height += parent.getInsets ().top + surroundings;
      result.width += parent.getInsets ().right + surroundings;
      // Removes the spacing after the last row. With no visible rows, the height is twice the
      // margin minus spacing.
      result.height += parent.getInsets ().bottom + surroundings - spacing;
      result.width += spacer;
      return ( result );
   }

   /**
    * Return the minimum layout size of the container.
    * @param parent the parent container
    * @return the minimum size
    */

   public Dimension minimumLayoutSize ( Container parent ) {
      // The minimum size equals the preferred size, so this layout never shrinks below it.
      return ( preferredLayoutSize ( parent ));
   }

   /**
    * Do the layout of the container
    * @param container the parent container
    */

   public void layoutContainer ( Container container ){
      Insets insets = container.getInsets ();

      double labelWidth = 0.;
      for ( int i = 0; i < fields.size (); i++ ) {
         LabeledField field = ( LabeledField ) fields.get( i );
         if ( field.component.isVisible ()) {
            if ( labelWidth < field.label.getPreferredSize().getWidth() ) {
               labelWidth = field.label.getPreferredSize().getWidth();
            }
         }
      }
      // From here labelWidth is the x position where the component column starts, before the
      // spacer.
      labelWidth += insets.left + surroundings;

      int yPos = insets.top + surroundings;
      int compWidth = (int) (container.getWidth() - labelWidth - spacer - insets.right);
      for ( int i = 0; i < fields.size (); i++ ) {
         LabeledField field = ( LabeledField ) fields.get ( i );
         if ( field.component.isVisible ()) {
            field.label.setForeground(labelForeground);
            Component component = field.component;
            int h = ( int ) component.getPreferredSize ().getHeight ();
            component.setLocation ( (int) labelWidth, yPos );
            component.setSize ((int) labelWidth, h );
            // setBounds supersedes the location and size set just above.
            component.setBounds((int)labelWidth + spacer, yPos,
                compWidth - surroundings, h);
            field.label.setLocation ( insets.left + surroundings, h );
            field.label.setBounds(insets.left + surroundings, yPos,
                                  (int)(labelWidth), h);
            // This final call sets the label width to labelWidth+surroundings+spacer, overriding
            // the width from setBounds.
            field.label.setSize ( (int)labelWidth+surroundings+spacer,
                                  h );

            // A label is added to the container on a layout in which its row is visible, and
            // taken away again while its row is hidden. Rows never shown never add a label.
            if ( ! field.labelAdded ) {
               field.labelAdded = true;
               container.add ( field.label );   // add once while visible
            }
            yPos += h + spacing;
         } else if ( field.labelAdded ) {
            field.labelAdded = false;
            container.remove ( field.label );
         }
      }
   }
} // end of class LabelEditLayout
