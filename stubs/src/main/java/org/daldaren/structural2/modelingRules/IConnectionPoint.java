// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.structural2.modelingRules;

public interface IConnectionPoint {
}
