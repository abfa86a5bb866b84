// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity {
}
