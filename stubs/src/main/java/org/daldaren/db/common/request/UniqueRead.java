// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.request.Read;

public abstract class UniqueRead<T> implements Read<T> {
}
