// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.datastructures.hints;

public interface IHintListener {
    void hintChanged(IHintObservable sender, IHintContext.Key key, Object oldValue, Object newValue);

    void hintRemoved(IHintObservable sender, IHintContext.Key key, Object oldValue);
}
