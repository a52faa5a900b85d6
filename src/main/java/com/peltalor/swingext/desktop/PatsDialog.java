/*
 * A JDialog whose constructors each pass their arguments to JDialog and then apply
 * GuiUtils.configureJDialogWorkarounds to the new dialog. Subclasses can place the panel from
 * getButtonPanel, whose OK and Cancel buttons call ok and cancel. Both record the outcome in
 * wasCommitted and dispose the dialog, so a caller reads wasCommitted once the dialog has closed.
 */
package com.peltalor.swingext.desktop;

import com.peltalor.swingext.GuiUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PatsDialog extends JDialog {

	/**
	 * False until ok runs; a dialog closed other than by OK or Cancel keeps its last value, which
	 * is false for a fresh dialog.
	 */
	private boolean wasCommitted;
	
	public PatsDialog() throws HeadlessException {
		super();
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Frame owner) throws HeadlessException {
		super(owner);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Window owner, ModalityType modalityType)
			throws HeadlessException {
		super(owner, modalityType);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Dialog owner) throws HeadlessException {
		super(owner);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		GuiUtils.configureJDialogWorkarounds(this);
	}

	public PatsDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
		GuiUtils.configureJDialogWorkarounds(this);
	}
	
	/**
	 * Builds a centred row with OK before Cancel; a null icon leaves a text-only button. The empty
	 * border adds 10 pixels on the top and sides but none below.
	 */
	protected Component getButtonPanel(Icon okIcon, Icon cancelIcon) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		
		JButton okButton = new JButton("OK");
		okButton.setIcon(okIcon);
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PatsDialog.this.ok();
			}
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setIcon(cancelIcon);
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PatsDialog.this.cancel();
			}
		});
		
		panel.add(okButton);
		panel.add(cancelButton);
		
		return panel;
	}
	
	public boolean wasCommitted() { return wasCommitted; }
	
	/**
	 * The flag is set before dispose, so code waiting on a modal dialog sees true once it returns.
	 */
	protected void ok() {
		wasCommitted = true;
		dispose();
	}
	
	/**
	 * Resets the flag, so a dialog reused after an earlier OK reports not committed.
	 */
	protected void cancel() {
		wasCommitted = false;
		dispose();
	}
}
