/*
 * Base for handlers given a parsed VAST model and a URL array.
 */
package net.welravio.ads;

import org.nexage.sourcekit.vast.model.VASTModel;

public abstract class VastProcessor {
    public abstract void processVast(VASTModel vastModel, String[] urls);
}
