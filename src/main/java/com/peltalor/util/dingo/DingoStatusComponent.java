/*
 * Status bar made of three parts: the current directory text, a borderless "..." button that runs
 * the given action, and a red warning label on the left that stays hidden until a warning is set.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DingoStatusComponent extends JPanel {

		private JLabel dirLabel;
		private JLabel warningLabel;

		public DingoStatusComponent(ActionListener changDirAction) {
			dirLabel = new JLabel();
			setLayout(new BorderLayout());
			createGUI(changDirAction);
		}

		private void createGUI(ActionListener changDirAction) {
			JPanel panel = new JPanel(new BorderLayout(10, 0));
			JButton dirSet = new JButton("...");
			dirSet.setBorder(null);
			dirSet.setOpaque(false);
			dirSet.addActionListener(changDirAction);

			warningLabel = new JLabel();
			warningLabel.setForeground(Color.RED);
			warningLabel.setOpaque(true);
			warningLabel.setVisible(false);
			panel.add(dirSet, BorderLayout.EAST);
			panel.add(dirLabel, BorderLayout.CENTER);
			panel.add(warningLabel, BorderLayout.WEST);
			add(panel);
		}

		public void setText(String text) {
			dirLabel.setText(text);
		}

		public void warning(final String warning) {
			// The update is queued onto the event dispatch thread, so warnings can be posted from
			// other threads. Null or empty text hides the label again.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(warning == null || warning.isEmpty()) {
						warningLabel.setVisible(false);
					}else{
						warningLabel.setText(warning);
						warningLabel.setVisible(true);
					}
					// Relayout is needed because showing or hiding the label changes the space
					// left for the directory text.
					revalidate();
				}
			});
		}

	}
