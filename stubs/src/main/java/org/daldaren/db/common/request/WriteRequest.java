// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.common.request;

import org.daldaren.db.request.Write;

public abstract class WriteRequest implements Write {
}
