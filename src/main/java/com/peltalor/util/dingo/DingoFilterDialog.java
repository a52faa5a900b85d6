/*
 * Modal editor for a DingoFilter, opened through showDialog, which waits until the dialog hides
 * and reports whether Ok was pressed. Key values and player check boxes are held in the dialog and
 * written to the filter only by apply. Edits to the excluded message list, however, reach the
 * filter at once through a list listener, so Cancel does not undo them. Cancel rebuilds the center
 * panel from the filter.
 */
package com.peltalor.util.dingo;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class DingoFilterDialog extends JDialog {

	private HashMap<String, JTextField> textFields = new HashMap<String, JTextField>();
	private DingoFilter filter;
	private JPanel centerPanel;
	private boolean applied;
	private DefaultListModel filteredMessages;
	private ArrayList<DingoPlayer> players;
	private boolean[] playerFilters;

	private DingoFilterDialog(DingoFilter filter, Window parent, ArrayList<DingoPlayer> players) {
		super(parent);
		this.players = players;
		filteredMessages = new DefaultListModel();
		for (String s : filter.getExcludedMessages()) {
			filteredMessages.addElement(s);
		}
		this.filter = filter;
		buildGUI();
		pack();
		setModal(true);

		// The listener is attached only after the model was filled from the filter, so that
		// initial copy does not add every id to the filter a second time.
		filteredMessages.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					DingoFilterDialog.this.filter.addExcludedMessage((String) filteredMessages.getElementAt(i));
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				// A removal clears the filter's list and copies the whole model back, so the
				// filter ends up with the same ids in the same order as the list.
				filter.removeExclutionOfMessages();
				for (int i = 0; i < filteredMessages.getSize(); i++) {
					filter.addExcludedMessage((String) filteredMessages.getElementAt(i));

				}
			}

			@Override
			public void contentsChanged(ListDataEvent e) {}
		});
	}

	private void buildGUI() {
		centerPanel = createCenterPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private Component createButtonPanel() {
		JPanel result = new JPanel();
		JButton ok = new JButton("Ok");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new OkAction());
		cancel.addActionListener(new CancelAction());
		result.add(ok);
		result.add(cancel);
		return result;
	}

	private JPanel createCenterPanel() {
		JPanel result = new JPanel(new LabelEditLayout(5));
		// Clearing the map matters when Cancel rebuilds the panel, so that apply reads only the
		// fields currently on screen.
		textFields.clear();
		for (String key : filter.getFilterKeys()) {
			JTextField value = new JTextField();
			textFields.put(key, value);
			// A key with no value gives null, which leaves the field empty.
			value.setText(filter.getFilter(key));
			result.add(value, key);
		}

		final JList list = new JList(filteredMessages);
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(list);
		JPanel msgPanel = new JPanel(new BorderLayout());
		msgPanel.add(scroll, BorderLayout.CENTER);
		JPanel btnPanel = new JPanel();
		JButton acomp = new JButton("add");
		acomp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final String result = JOptionPane.showInputDialog(DingoFilterDialog.this, "Msg");
				// null when the input dialog was cancelled
				if (result != null) {
					filteredMessages.addElement(result);
				}
			}
		});

		JButton rcomp = new JButton("remove");
		rcomp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// With no selection the index is -1 and nothing is removed.
				int item = list.getSelectedIndex();
				if (item >= 0) {
					filteredMessages.removeElementAt(item);
				}
			}
		});

		btnPanel.add(acomp);
		btnPanel.add(rcomp);
		msgPanel.add(btnPanel, BorderLayout.SOUTH);
		scroll.setPreferredSize(new Dimension(150, 100));
		result.add(msgPanel, "remove msg");



		result.add(createPlayerPanel(), "remove");
		return result;
	}

	private Component createPlayerPanel() {
		// The array starts from the filter's current ignored state and changes only through the
		// check boxes. The filter sees these changes only when apply runs.
		this.playerFilters = new boolean[players.size()];
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for(int i = 0; i < players.size(); i++) {
			final DingoPlayer player = players.get(i);
			this.playerFilters[i] = filter.isPlayerFiltered(player);

			JCheckBox b = new JCheckBox(player.toString());
			b.setSelected(filter.isPlayerFiltered(player));
			p.add(b);
			final int index = i;
			b.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					playerFilters[index] = b.isSelected();

				}
			});
		}
		return p;
	}

	public boolean isApplied() {
		return applied;
	}

	private class OkAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			apply();
			setVisible(false);
		}
	}

	private class CancelAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			if (centerPanel != null) {
				// The rebuild drops unsaved text and check box changes and creates a fresh
				// playerFilters array. The message list model is shared, so it keeps its state.
				remove(centerPanel);
			}
			centerPanel = createCenterPanel();
			add(centerPanel, BorderLayout.CENTER);
		}
	}

	private void apply() {
		for (String key : filter.getFilterKeys()) {
			JTextField textField = textFields.get(key);
			String text = textField.getText();
			// A field left blank stores an empty string, which isFilteredOut treats as no filter
			// for that key.
			text = text.trim();
			filter.setFilter(key, text);
		}
		for(int i = 0; i < playerFilters.length; i++) {
			// A checked player is added to the ignored set and an unchecked one is removed, so
			// every listed player ends up matching its box.
			filter.removePlayer(players.get(i), playerFilters[i]);
		}
		applied = true;
	}

	public static boolean showDialog(DingoFilter filter, Window parent, ArrayList<DingoPlayer> players) {
		DingoFilterDialog dlg = new DingoFilterDialog(filter, parent, players);
		// The dialog is modal, so this call returns only after Ok or Cancel hides it. The dialog
		// is disposed before the result is returned.
		dlg.setVisible(true);
		boolean applied = dlg.isApplied();
		dlg.dispose();
		return applied;
	}
}
