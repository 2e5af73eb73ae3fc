// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldaren.db.management.ISessionContext;

/** Keeps the widgets of one panel and hands them the host's input. */
public class WidgetSupport {
    private final List<Widget> widgets = new CopyOnWriteArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();

    public void register(Widget widget) {
        widgets.add(widget);
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /** Hands the input (a resource or a selection of them) to every registered widget. */
    public void fireInput(ISessionContext context, Object input) {
        for (Widget widget : widgets)
            widget.setInput(context, input);
    }
}
