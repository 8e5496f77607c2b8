// Stand-in for the VAST model of the Nexage source kit, which no registry here serves: a parsed
// VAST ad; VastProcessor only names the type.
package org.nexage.sourcekit.vast.model;

public class VASTModel {
}
