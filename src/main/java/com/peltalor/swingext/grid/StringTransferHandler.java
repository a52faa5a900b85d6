package com.peltalor.swingext.grid;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that exports a component's data as a string.
 */
public abstract class StringTransferHandler extends TransferHandler {

  /**
   * Returns the string to transfer from the component.
   */
  protected abstract String exportString(JComponent c);

  protected Transferable createTransferable(JComponent c) {
    return new StringSelection(exportString(c));
  }

  public int getSourceActions(JComponent c) {
    return COPY;
  }
}
