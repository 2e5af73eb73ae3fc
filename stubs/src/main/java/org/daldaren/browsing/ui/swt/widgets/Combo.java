// Stand-in of the platform (host) class; minimal working version for this plug-in.
package org.daldaren.browsing.ui.swt.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.daldaren.browsing.ui.swt.widgets.impl.ComboModifyListenerImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.ReadFactoryImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetImpl;
import org.daldaren.browsing.ui.swt.widgets.impl.WidgetSupport;
import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.common.request.WriteRequest;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.ui.utils.ResourceAdaptionUtils;
import org.daldaren.utils.strings.AlphanumComparator;
import org.daldaren.utils.ui.ErrorLogger;

/** A combo whose items and selection follow the graph; the item the user chooses goes to the modify listeners. */
public class Combo extends WidgetImpl {
    private final org.eclipse.swt.widgets.Combo combo;
    private final List<ComboModifyListenerImpl<Resource>> modifyListeners = new ArrayList<>();
    private String selection;

    public Combo(Composite parent, WidgetSupport support, int style) {
        super(support);
        combo = new org.eclipse.swt.widgets.Combo(parent, style);
        combo.addListener(SWT.Selection, e -> chosen(combo.getText()));
    }

    /** Items by label, shown in alphanumeric order. */
    public void setItemFactory(ReadFactoryImpl<Resource, Map<String, Object>> factory) {
        listen(factory, items -> {
            List<String> labels = new ArrayList<>(items.keySet());
            labels.sort(AlphanumComparator.CASE_INSENSITIVE_COMPARATOR);
            setItems(labels);
        });
    }

    /** Items shown in the given order. */
    public void setItemFactory2(ReadFactoryImpl<Resource, List<String>> factory) {
        listen(factory, this::setItems);
    }

    /** The item to show selected. */
    public void setSelectionFactory(ReadFactoryImpl<Resource, String> factory) {
        listen(factory, text -> {
            selection = text;
            select();
        });
    }

    public void addModifyListener(ComboModifyListenerImpl<Resource> listener) {
        modifyListeners.add(listener);
    }

    private void setItems(List<String> items) {
        combo.setItems(items.toArray(new String[0]));
        select();
    }

    private void select() {
        int index = selection == null ? -1 : combo.indexOf(selection);
        if (index < 0)
            combo.deselectAll();
        else
            combo.select(index);
    }

    private void chosen(String text) {
        Resource resource = ResourceAdaptionUtils.toSingleResource(input);
        if (resource == null || text.equals(selection))
            return;
        try {
            context.getSession().syncRequest(new WriteRequest() {
                @Override
                public void perform(WriteGraph graph) throws DatabaseException {
                    for (ComboModifyListenerImpl<Resource> listener : modifyListeners)
                        listener.applyText(graph, resource, text);
                }
            });
        } catch (DatabaseException e) {
            ErrorLogger.defaultLogError(e);
        }
    }

    @Override
    public org.eclipse.swt.widgets.Combo getWidget() {
        return combo;
    }
}
