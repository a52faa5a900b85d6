/*
 * A desktop pane that can show a background image behind its internal frames. setBackgroundImage
 * creates one transparent IconPanel on first use, puts it on a low layer and removes it on a null
 * icon; doLayout stretches that panel over the area inside the insets on each layout.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.IconPanel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JDesktopPane;

public class ExtendedDesktopPane
	extends JDesktopPane {

	
	/**
	 * Well below the default layer 0, so frames added without a layer paint above the image.
	 */
	private static final int IMAGE_LAYER = -20000;
	private IconPanel backgroundImage;


	public void setBackgroundImage(Icon icon, int style) {
		if( icon == null ) {
			if( backgroundImage != null ) {
				remove(backgroundImage);
				this.revalidate();
				this.repaint();
				backgroundImage = null;
			}
		}
		else {
			if ( backgroundImage == null ) {
				backgroundImage = new IconPanel();
				backgroundImage.setOpaque(false);
				add(backgroundImage);
				setLayer( backgroundImage, IMAGE_LAYER );
			}
			
			backgroundImage.setIcon(icon);
			backgroundImage.setStyle(style);
			this.revalidate();
			this.repaint();
		}	
	}

	@Override
	public void doLayout() {
		super.doLayout();
		if( backgroundImage != null ) {
			Dimension d = getSize();
			Insets insets = getInsets();
			backgroundImage.setBounds( insets.left, insets.top,
					d.width - insets.left - insets.right,
					d.height - insets.top - insets.bottom );
		}
	}
}
