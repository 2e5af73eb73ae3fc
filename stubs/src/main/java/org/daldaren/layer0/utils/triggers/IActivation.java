// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.layer0.utils.triggers;

public interface IActivation {
    void deactivate();
}
