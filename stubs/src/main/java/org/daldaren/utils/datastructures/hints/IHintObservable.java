// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.utils.datastructures.hints;

import java.util.Map;

public interface IHintObservable {
    <T> T getHint(IHintContext.Key key);

    /** A copy of every hint. */
    Map<IHintContext.Key, Object> getHints();

    void addHintListener(IHintListener listener);

    void removeHintListener(IHintListener listener);

    void addKeyHintListener(IHintContext.Key key, IHintListener listener);

    void removeKeyHintListener(IHintContext.Key key, IHintListener listener);
}
