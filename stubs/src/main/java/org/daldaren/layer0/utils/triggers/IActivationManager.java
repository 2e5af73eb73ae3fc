// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.layer0.utils.triggers;

import org.daldaren.db.Resource;

/** Runs a resource's triggers while it is active; a session service. */
public interface IActivationManager {
    IActivation activate(Resource resource);
}
