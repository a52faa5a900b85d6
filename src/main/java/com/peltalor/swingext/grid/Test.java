/*
 * Builds a contract-style grid from a list of column definitions and a grid definition, and shows
 * it in a frame. Before the frame is shown, it restores any saved grid layout from the user
 * preferences and then deletes that node. When the window closes, it saves the current layout back
 * under the same node, flushes the preferences and exits. The restore must happen before the frame
 * is packed, and the save must happen after the frame is disposed.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.ImageManager;
import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.config.Config;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class Test {

  public static void main(String [] args) throws BackingStoreException {
    // The preferences (and so the saved layout) are reached through Config, which must be set up
    // first.
    Config.init(PeltalorApplicationID.JTRADER, "1.0", "test");
    Config.setUserName(Config.DEFAULT_USER_NAME);
    // Fifteen columns, built with two constructor shapes: a nine-argument form and a
    // twenty-one-argument form. The "Crap" column also names a cell renderer class by its fully
    // qualified name. The last column passes an icon in place of a text label.
    ColumnDefinition[] colDefs = new ColumnDefinition[] {
	  new ColumnDefinition("Contract","Contract",null,15,JLabel.LEFT,JLabel.CENTER,null,null,true),
	  new ColumnDefinition("Bid","Bid",null,10,JLabel.LEFT,JLabel.CENTER,null,Color.red,null,null,null,null,null,null,false,false,false,true,false,true,false),
    new ColumnDefinition("Crap","Crap",null,10,JLabel.LEFT,JLabel.CENTER,null,Color.red,null,null,"com.peltalor.swingext.table.ColorCellRenderer",null,null,null,false,false,false,true,false,true,false),
	  new ColumnDefinition("Bid Vol","Bid Vol",null,10,JLabel.LEFT,JLabel.CENTER,null,Color.red,true),
	  new ColumnDefinition("Offer","Offer",null,10,JLabel.LEFT,JLabel.CENTER,null,Color.blue,null,null,null,null,null,null,false,false,false,true,false,true,false),
	  new ColumnDefinition("Offer Vol","Offer Vol",null,10,JLabel.LEFT,JLabel.CENTER,null,Color.blue,true),
	  new ColumnDefinition("Last","Last",null,10,JLabel.LEFT,JLabel.CENTER,null,null,true),
	  new ColumnDefinition("Open","Open",null,10,JLabel.LEFT,JLabel.CENTER,null,null,true),
	  new ColumnDefinition("High","High",null,10,JLabel.LEFT,JLabel.CENTER,null,null,true),
	  new ColumnDefinition("Low","Low",null,10,JLabel.LEFT,JLabel.CENTER,null,null,false),
	  new ColumnDefinition("Settle","Settle",null,10,JLabel.LEFT,JLabel.CENTER,null,null,false),
	  new ColumnDefinition("Close","Close",null,10,JLabel.LEFT,JLabel.CENTER,null,null,false),
	  new ColumnDefinition("Prev Close","Prev Close",null,10,JLabel.LEFT,JLabel.CENTER,null,null,false),
	  new ColumnDefinition("Open Interest","Open Interest",null,10,JLabel.LEFT,JLabel.CENTER,null,null,false),
	  new ColumnDefinition("Theoretical",ImageManager.getImageIcon(Test.class.getResource("/com/peltalor/swingext/images/apply.gif")),null,10,JLabel.LEFT,JLabel.TRAILING,null,null,false),
	};
    // The definition is named "ContractView" and passes JTable.AUTO_RESIZE_OFF.
    GridDefinition gridDef = new GridDefinition(
        "ContractView",Color.white,Color.black,
        new Color(254,252,175),
        Color.black,
        1,null,null,false,false,false,false,
        true,true,1,JTable.AUTO_RESIZE_OFF,
        1,null,
        Color.lightGray, null, colDefs);
    TableModel m = new ContractTableModel();
    Grid grid = new Grid();
    grid.setModel(m);
    grid.setGridDefinition(gridDef);
    grid.setBackground(new Color(240,240,240));
    grid.setCellSelectionEnabled(false);
    grid.setRowSelectionAllowed(true);
    System.out.println("Grid pref size is "+grid.getPreferredSize());

    final Preferences userPrefs = Config.getUserNode();
    String GRID_SETTINGS_NODE = "/com/peltalor/jtrader/grid";

    try {
      // The saved node is applied and then removed, so a layout is read at most once. windowClosed
      // later recreates the node, because Preferences.node creates a path that is absent.
      if(userPrefs.nodeExists("/com/peltalor/jtrader/grid")) {
        Preferences gridSetting = userPrefs.node("/com/peltalor/jtrader/grid");
        grid.loadState(gridSetting);
        gridSetting.removeNode();
      }
    } catch (Throwable t) {
      // Throwable is caught here so that a bad or unreadable saved layout still lets the frame
      // appear.
      t.printStackTrace(System.out);
    }


    final JFrame f = new JFrame("Test");
    f.getContentPane().add(grid);
    f.pack();
    f.setVisible(true);
    // Disposing the frame in windowClosing is what causes windowClosed to fire. Without the
    // dispose, the save and exit would never run.
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        f.dispose();
      }
      public void windowClosed(WindowEvent evt) {

        try {
          Preferences gridSetting = userPrefs.node("/com/peltalor/jtrader/grid");
          grid.saveState(gridSetting);
          // The flush writes the new node to the backing store before the JVM exits. If saveState
          // or flush throws, the trace is printed and System.exit is not reached.
          userPrefs.flush();
          System.exit(0);
        } catch (Throwable t) {
          t.printStackTrace(System.out);
        }
      }
    });
  }
}
