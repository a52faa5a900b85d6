/*
 * Builds a borderless dialog with an image from the classpath above a centred label in a large
 * font, on a yellow panel. The constructor lays out the parts, then packs the dialog once. setText
 * re-centres the dialog over its owner, or over the screen when there is no owner, and then shows
 * the new text.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DingoWait extends JDialog{

    private JLabel textLabel;

    DingoWait(Window owner) {
        super(owner);
        buildGUI();
        // This must come before pack(), because a window can't change its decoration once it is
        // displayable.
        setUndecorated(true);
        pack();
    }

    private void buildGUI() {
        URL url = this.getClass().getResource("/com/peltalor/util/dingo/dingo_splash.jpg");
        ImageIcon dingoImage = new ImageIcon(url);
        textLabel = new JLabel();
        textLabel.setHorizontalAlignment(JLabel.CENTER);
        textLabel.setFont(textLabel.getFont().deriveFont(24.0f));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.YELLOW);
        panel.add(new JLabel(dingoImage),BorderLayout.CENTER);
        panel.add(textLabel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
        getContentPane().add(panel);
    }

    /**
     * The dialog keeps its packed size, so longer text is not re-fitted. Without an owner window it
     * is centred on the screen.
     */
    public void setText(String text){
        Window owner = getOwner();
        Point p = owner == null ? new Point() : owner.getLocation();
        Dimension d = owner == null ? getToolkit().getScreenSize() : owner.getSize();
        Dimension myD = getSize();
        // Centre on the owner, for example an owner at (100,50) sized 800x600 and a dialog of
        // 400x300 gives (100+200, 50+150) = (300,200).
        p.x += (d.width-myD.width)/2;
        p.y += (d.height-myD.height)/2;

        setLocation(p);

        textLabel.setText(text);
        System.out.println("text = "+textLabel.getText()+" "+textLabel.hashCode());

        textLabel.repaint();
    }
}
