// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.Widget;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.db.Resource;
import org.daldaren.db.management.ISessionContext;

/**
 * A button whose tooltip, image and toggle state may follow the graph; its selection listeners
 * that are widgets get its input.
 */
public class Button extends WidgetImpl {
    private final org.eclipse.swt.widgets.Button button;
    private final List<Widget> listeners = new ArrayList<>();
    private boolean selected;
    private ImageDescriptor shownImage;

    public Button(Composite parent, WidgetSupport support, int style) {
        super(support);
        button = new org.eclipse.swt.widgets.Button(parent, style);
        // A click flips a toggle at once; it shows the graph's state again until the graph says otherwise.
        if ((style & SWT.TOGGLE) != 0)
            button.addListener(SWT.Selection, e -> button.getDisplay().asyncExec(() -> {
                if (!button.isDisposed())
                    button.setSelection(selected);
            }));
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setTooltipText(String text) {
        button.setToolTipText(text);
    }

    public void setImage(Image image) {
        button.setImage(image);
    }

    public void setTooltipFactory(ReadFactoryImpl<Resource, String> factory) {
        listen(factory, button::setToolTipText);
    }

    /** The toggle state. */
    public void setSelectionFactory(ReadFactoryImpl<Resource, Boolean> factory) {
        listen(factory, value -> button.setSelection(selected = Boolean.TRUE.equals(value)));
    }

    /** Images are made by the support's "resourceManager". */
    public void setImageFactory(ReadFactoryImpl<Resource, ImageDescriptor> factory) {
        listen(factory, descriptor -> {
            ResourceManager manager = (ResourceManager) support.getParameter("resourceManager");
            button.setImage(manager.create(descriptor));
            if (shownImage != null)
                manager.destroy(shownImage);
            shownImage = descriptor;
        });
    }

    public void addSelectionListener(SelectionListener listener) {
        button.addSelectionListener(listener);
        if (listener instanceof Widget)
            listeners.add((Widget) listener);
    }

    @Override
    public void setInput(ISessionContext context, Object input) {
        super.setInput(context, input);
        for (Widget listener : listeners)
            listener.setInput(context, input);
    }

    @Override
    public org.eclipse.swt.widgets.Button getWidget() {
        return button;
    }
}
