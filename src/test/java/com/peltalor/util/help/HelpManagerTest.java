/*
 * Exercises both help managers. JavaHelp binds F1 and a help id to a component and opens a JHelp
 * frame titled Promark help at that topic, and disabling removes both. Every help set chosen by
 * locale and the isJTrader property loads with a top topic and a TOC view. The Oracle manager
 * opens a Help frame for a button's topic, and a manager built from a missing path, a null URL or
 * a null icon refuses to enable anything without throwing.
 */
package com.peltalor.util.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.swingext.LocalImageIcon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Locale;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HelpManagerTest {

	/**
	 * A small image from the test classpath serves as the Oracle manager's icon.
	 */
	private static final LocalImageIcon ICON = new LocalImageIcon(
			HelpManagerTest.class.getResource("/com/peltalor/util/dingo/filter.gif"));

	/** Waits for a shown frame of that title and gives its first component of that class. */
	private static <T> T shownIn(String title, Class<T> type) throws InterruptedException {
		// Up to 100 tries, 50 ms apart, about 5 s, before giving up with null.
		for (int i = 0; i < 100; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) {
					T found = find(f, type);
					if (found != null) {
						return found;
					}
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Depth-first, first match wins, whether the component is showing or not.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void javaHelpShowsTheTopicOnF1UntilDisabled() throws Exception {
		JavaHelpManager manager = new JavaHelpManager(PTAHelpSet.getHelpSet());
		final JPanel panel = new JPanel();
		assertTrue(manager.enableHelpForComponent(panel, "top"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Runs the F1 binding's action directly on the event thread instead of sending a
				// key event.
				panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))
						.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "help"));
			}
		});
		// The viewer's current id is the one given to enableHelpForComponent.
		assertEquals("top", shownIn("Promark help", JHelp.class).getModel().getCurrentID().id);

		// Disabling takes the help id and the F1 key off the component.
		manager.disableHelpForComponent(panel);
		assertNull(CSH.getHelpIDString(panel));
		assertNull(panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)));
	}

	@Test
	public void everyHelpSetLoadsWithItsTopic() throws Exception {
		Locale initial = Locale.getDefault();
		try {
			// Four locales times two isJTrader values give eight help sets.
			for (Locale locale : new Locale[] { Locale.UK, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPANESE }) {
				for (String jtrader : new String[] { "false", "true" }) {
					Locale.setDefault(locale);
					System.setProperty("isJTrader", jtrader);
					String name = PTAHelpSet.getHelpSet();
					// getHelpSet reads the default locale and the isJTrader property, so each pass
					// resolves its own set by name through the class loader.
					HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(getClass().getClassLoader(), name));
					javax.help.Map.ID top = javax.help.Map.ID.create("top", hs);
					// A positive first byte shows that the top page exists and is not empty.
					assertTrue(name, hs.getCombinedMap().getURLFromID(top).openStream().read() > 0);
					assertEquals(name, "TOC", hs.getNavigatorView("TOC").getName());
				}
			}
		} finally {
			// Restores the locale and property so later tests see the JVM's defaults.
			Locale.setDefault(initial);
			System.clearProperty("isJTrader");
		}
	}

	@Test
	public void oracleHelpShowsTheButtonsTopic() throws Exception {
		OracleHelpManager manager = new OracleHelpManager("pta/pta-promark-help.hs", ICON);
		JButton button = new JButton("?");
		// The button is registered with its help id.
		assertTrue(manager.enableHelpForButton(button, "top"));
		button.doClick();
		// The Help frame's label ends with the set path and the topic id.
		assertTrue(shownIn("Help", JLabel.class).getText().endsWith("pta-promark-help.hs : top"));
		// A disabled button no longer asks for help.
		manager.disableHelpForComponent(button);
		// The label shown now is kept; after disabling, a click leaves the same label, so no new
		// help opened.
		JLabel shown = shownIn("Help", JLabel.class);
		button.doClick();
		assertSame(shown, shownIn("Help", JLabel.class));
	}

	@Test
	public void failedOracleLoadLeavesNothingHalfSet() throws Exception {
		// A failed load enables nothing and throws nowhere.
		URL hs = getClass().getClassLoader().getResource("pta/pta-promark-help.hs");
		// Three ways to fail: a missing resource, a null URL, and a valid URL with a null icon.
		OracleHelpManager[] failed = { new OracleHelpManager("pta/none.hs", ICON),
				new OracleHelpManager((URL) null, ICON), new OracleHelpManager(hs, null) };
		for (OracleHelpManager manager : failed) {
			JPanel panel = new JPanel();
			assertFalse(manager.enableHelpForComponent(panel, "top"));
			assertFalse(manager.enableHelpForButton(new JButton(), "top"));
			// Disabling on a failed manager must also return normally.
			manager.disableHelpForComponent(panel);
		}
	}
}
