/*
 * Checks the smaller widgets one by one: the check-mark colours of the tri-state box, a label that
 * keeps its height when empty, and a layout that makes a label for each field and keeps it in step
 * with that field. It also checks that the bean classes have BeanInfo classes giving icons and
 * property descriptors. The layouts are sized and laid out directly, without showing a window.
 */
package com.peltalor.swingext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class FormWidgetsTest {

    /**
     * Paints the box's icon into a 13×13 image and returns the colour at (3, 6), which the tests
     * take as a pixel of the check mark.
     */
    private static int checkMarkColour(int selectionType) {
        TriStateCheckBox box = new TriStateCheckBox("x", true, selectionType);
        BufferedImage image = new BufferedImage(13, 13, BufferedImage.TYPE_INT_RGB);
        box.getIcon().paintIcon(box, image.getGraphics(), 0, 0);
        return image.getRGB(3, 6);
    }

    @Test
    public void triStateCheckBoxGreysThePartialCheck() {
        // A full check is drawn in Metal's control-info colour and a partial one in the
        // control-shadow colour. The icon cannot be replaced, so setIcon throws
        // IllegalStateException.
        assertEquals(MetalLookAndFeel.getControlInfo().getRGB(), checkMarkColour(TriStateCheckBox.FULL_SELECTION_TYPE));
        assertEquals(MetalLookAndFeel.getControlShadow().getRGB(), checkMarkColour(TriStateCheckBox.PARTIAL_SELECTION_TYPE));
        TriStateCheckBox box = new TriStateCheckBox();
        assertThrows(IllegalStateException.class, () -> box.setIcon(null));
    }

    @Test
    public void nonCollapsingLabelKeepsItsHeightWhenEmpty() {
        NonCollapsingLabel label = new NonCollapsingLabel("x");
        int height = label.getPreferredSize().height;
        // Empty text is stored as a single space, which keeps the preferred height from
        // collapsing.
        label.setText("");
        assertEquals(" ", label.getText());
        assertEquals(height, label.getPreferredSize().height);
        assertTrue(height > 0);
    }

    private static int labels(JPanel panel) {
        int n = 0;
        for (Component c : panel.getComponents())
            if (c instanceof JLabel)
                n++;
        return n;
    }

    /**
     * Each string constraint becomes the text of a label that the layout adds. Setting the
     * preferred size and calling doLayout gives real bounds without a window.
     */
    private static JPanel form(JTextField name, JTextField code) {
        JPanel panel = new JPanel(new LabelEditLayout());
        panel.add("Name", name);
        panel.add("Code", code);
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        return panel;
    }

    @Test
    public void labelEditLayoutPutsLabelsBesideTheirFields() {
        JTextField name = new JTextField(10), code = new JTextField(5);
        JPanel panel = form(name, code);
        // Two fields plus one generated label each makes four components. The labels come after
        // the fields, so index 2 holds the label for Name.
        assertEquals(4, panel.getComponentCount());
        JLabel first = (JLabel) panel.getComponent(2);
        assertEquals("Name", first.getText());
        assertTrue(first.getX() < name.getX());
        assertEquals(first.getY(), name.getY());
        assertTrue(code.getY() > name.getY());
    }

    @Test
    public void removingAFieldTakesItsLabelAway() {
        JTextField code = new JTextField(5);
        JPanel panel = form(new JTextField(10), code);
        // Removing a field also removes its label, so four components drop to two.
        panel.remove(code);
        assertEquals(2, panel.getComponentCount());
        assertEquals(1, labels(panel));
    }

    /** Fields end inside the right margin, and a hidden field takes its label away. */
    @Test
    public void labelEditLayoutKeepsRowsInsideAndHidesTheLabelOfAHiddenField() {
        JTextField name = new JTextField(10), code = new JTextField(5);
        JPanel panel = form(name, code);
        assertTrue(name.getX() + name.getWidth() <= panel.getWidth());
        name.setVisible(false);
        panel.doLayout();
        assertEquals(1, labels(panel));
    }

    /**
     * Each class listed here is expected to have a companion class named with a "BeanInfo" suffix.
     */
    private static final Class<?>[] BEANS = { ColorPanel.class, DateField.class, DecimalField.class,
            FormComboBox.class, FormPasswordField.class, FormTextField.class, IconPanel.class,
            IntegerField.class, NonCollapsingLabel.class, PopupButton.class, SlidingRangePanel.class,
            TriStateCheckBox.class };

    @Test
    public void beanInfosGiveDescriptorsAndIcons() throws Exception {
        for (Class<?> bean : BEANS) {
            BeanInfo info = Introspector.getBeanInfo(bean);
            assertNotNull(bean.getName(), info.getIcon(BeanInfo.ICON_COLOR_16x16));
            assertNotNull(bean.getName(), info.getIcon(BeanInfo.ICON_COLOR_32x32));
            // The companion is built directly through its no-argument constructor, so its own
            // descriptors are checked apart from what Introspector reports.
            BeanInfo own = (BeanInfo) Class.forName(bean.getName() + "BeanInfo").getDeclaredConstructor().newInstance();
            assertNotNull(bean.getName(), own.getPropertyDescriptors());
        }
    }

    @Test
    public void slidingRangePanelBeanInfoKeepsItsDescriptors() {
        PropertyDescriptor[] pds = new SlidingRangePanelBeanInfo().getPropertyDescriptors();
        // There are seven descriptors, and the last, visibleRowCount, has no write method, so it
        // is read-only.
        assertEquals(7, pds.length);
        assertEquals("visibleRowCount", pds[6].getName());
        assertNull(pds[6].getWriteMethod());
    }
}
