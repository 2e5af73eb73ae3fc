/*
 * Marks a control with an image while a given setting is set on the selected monitor itself.
 * setInput records the input, resolves it to one resource and subscribes to a database read of
 * MonitorSetting.isSetOn. Each result is passed to the control's UI thread to show or hide the
 * decoration. The listener stays subscribed until the control is disposed or a newer input
 * replaces this one.
 */
package org.daldaren.modeling.ui.diagram.monitor;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.daldaren.browsing.ui.swt.widgets.impl.Widget;
import org.daldaren.db.ReadGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.management.ISessionContext;
import org.daldaren.db.procedure.Listener;
import org.daldaren.ui.utils.ResourceAdaptionUtils;
import org.daldaren.utils.ui.ErrorLogger;
import org.daldaren.utils.ui.SWTUtils;

/** Shows an image beside a control while the setting is set on the input monitor itself. */
public class MonitorSettingDecoration implements Widget {

    final ControlDecoration decoration;
    final MonitorSetting setting;
    private final Control control;
    /**
     * Volatile because listener callbacks and queued UI runnables compare it against the input
     * they captured, to drop results for an input that has since been replaced.
     */
    private volatile Object input;

    public MonitorSettingDecoration(Control control, MonitorSetting setting, Image image) {
        this.control = control;
        this.setting = setting;
        decoration = new ControlDecoration(control, SWT.LEFT | SWT.CENTER);
        decoration.setImage(image);
        decoration.setMarginWidth(2);
        // Hidden until the first read result arrives, so no mark shows for a state not yet known.
        decoration.hide();
    }

    @Override
    public void setInput(ISessionContext context, Object input) {
        this.input = input;
        Resource monitor = ResourceAdaptionUtils.toSingleResource(input);
        if (monitor == null) {
            decoration.hide();
            return;
        }
        // The read runs asynchronously and, as a listener, is delivered again whenever isSetOn's
        // answer changes.
        context.getSession().async((ReadGraph graph) -> setting.isSetOn(graph, monitor), new Listener<Boolean>() {
            @Override
            public void execute(Boolean set) {
                SWTUtils.asyncExec(control, () -> {
                    // A result queued before the input changed is dropped here, because isDisposed
                    // below only stops later deliveries.
                    if (input != MonitorSettingDecoration.this.input)
                        return;
                    if (set)
                        decoration.show();
                    else
                        decoration.hide();
                });
            }

            @Override
            public void exception(Throwable t) {
                ErrorLogger.defaultLogError(t);
            }

            @Override
            public boolean isDisposed() {
                // Reporting disposed ends the subscription once the panel is gone or a new input
                // has been set.
                return control.isDisposed() || input != MonitorSettingDecoration.this.input;
            }
        });
    }
}
