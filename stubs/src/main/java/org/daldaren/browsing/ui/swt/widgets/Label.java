// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;

public class Label extends WidgetImpl {
    private final org.eclipse.swt.widgets.Label label;

    public Label(Composite parent, WidgetSupport support, int style) {
        super(support);
        label = new org.eclipse.swt.widgets.Label(parent, style);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setBackground(Color color) {
        label.setBackground(color);
    }

    @Override
    public org.eclipse.swt.widgets.Label getWidget() {
        return label;
    }
}
