// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.modeling.adapters;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/** Asks to confirm a removal, listing the instances it affects. */
public class RemoveInstancesDialog extends MessageDialog {

    public static class Content {
        public String label;
        public String details;

        public Content(String label) {
            this.label = label;
        }
    }

    private final Content[] content;

    public RemoveInstancesDialog(Shell parentShell, String title, String message, Content[] content) {
        super(parentShell, title, null, message, WARNING, 0, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
        this.content = content;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        List list = new List(parent, SWT.BORDER | SWT.V_SCROLL);
        for (Content c : content)
            list.add(c.details != null ? c.label + " (" + c.details + ")" : c.label);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return list;
    }
}
