package viewlog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the components top to bottom in the order they were added, each at its preferred height
 * with a 5 pixel gap between them. align places the column vertically: 0 top, 1 middle, 2 bottom.
 * hfill stretches every component to the inner width, otherwise each keeps its preferred width,
 * centred. vfill gives the height left over to the last component.
 */
class VerticalFlowLayout implements LayoutManager {

  int align;
  boolean hfill;
  boolean vfill;

  public VerticalFlowLayout(int align, boolean hfill, boolean vfill) {
    this.align = align;
    this.hfill = hfill;
    this.vfill = vfill;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0, height = 0;
    int count = parent.getComponentCount();
    for (int i=0; i<count; i++) {
      Dimension d = parent.getComponent(i).getPreferredSize();
      if (d.width > width) width = d.width;
      height += d.height + (i > 0 ? 5 : 0);
    }
    return new Dimension(width + insets.left + insets.right,
                         height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getSize().width - insets.left - insets.right;
    // Height left over below the preferred column, shared out by align or given to the last one.
    int extra = parent.getSize().height - preferredLayoutSize(parent).height;
    if (extra < 0) extra = 0;
    int y = insets.top + (vfill ? 0 : extra * align / 2);
    int count = parent.getComponentCount();
    for (int i=0; i<count; i++) {
      Component c = parent.getComponent(i);
      Dimension d = c.getPreferredSize();
      int w = (hfill || d.width > width) ? width : d.width;
      int h = (vfill && i == count-1) ? d.height + extra : d.height;
      c.setBounds(insets.left + (width - w) / 2, y, w, h);
      y += h + 5;
    }
  }
}
