// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

    public EntityPickupItemEvent(Entity entity) {
        super(entity);
    }
}
