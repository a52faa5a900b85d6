/*
 * Opens a test window whose button shows the FontChooser with the font selected in the list as its
 * initial font. Each non-null font the dialog returns is appended to the list, so a later run can
 * start from an earlier choice.
 */
package com.peltalor.swingext.fontchooser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TestFontChooser
{
    public static void main(String[] args)
    {
        final JButton  btnShow        = new JButton("show fonts...");
        // The list starts empty, so the first press has no selection and passes null as the
        // initial font.
        final JList    listOfFonts    = new JList(new DefaultListModel());
        final JTextArea taExplain     = 
                                 new JTextArea("Use the list below to select a font to\n" +
                                               "pass as initFont to the show(...) method.\n" +
                                               "Use the btnShow to show the dialog\n");
        final JFrame   f              = 
                                 new JFrame("Test The FontChooser ");

        // Closing this frame exits the whole JVM.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(taExplain, BorderLayout.NORTH);
        f.getContentPane().add(new JScrollPane(listOfFonts), 
                               BorderLayout.CENTER);
        f.getContentPane().add(btnShow, 
                               BorderLayout.SOUTH);

        btnShow.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(final ActionEvent e)
                        {
                            Font font = FontChooser.show(f, 
                                            (Font)listOfFonts.getSelectedValue());

                            if(font != null)
                                ((DefaultListModel)listOfFonts.getModel()).addElement(font);
                        }
                    });

        f.setSize( 400, 400 );
        f.setVisible( true );
    }
}
