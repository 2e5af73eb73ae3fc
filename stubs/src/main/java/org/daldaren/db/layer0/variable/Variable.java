// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db.layer0.variable;

/** A node of the model's structural variable tree. */
public interface Variable {
}
