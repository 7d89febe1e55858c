/*
 * Abstract app-side subtype of the SDK load callback that adds no members.
 */
package app.ads;

import adsdk.LoadCallback;

public abstract class AdLoadCallback extends LoadCallback {
}
