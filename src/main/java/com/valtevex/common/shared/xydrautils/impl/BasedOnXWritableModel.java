/*
 * Adds a writable model and an actor id to the readable wrapper. The writable model is also stored
 * in the inherited readable field, so the inherited address, id, equals and hashCode act on the
 * same instance.
 */
package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableModel;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableModel;

public class BasedOnXWritableModel extends BasedOnXReadableModel implements IBasedOnXWritableModel {
    private static final long serialVersionUID = 3409391440761110179L;
    protected XId actorId;
    protected XWritableModel writableModel;

    protected BasedOnXWritableModel() {
    }


    public BasedOnXWritableModel(IBasedOnXWritableModel proto) {
        this(proto.getXWritableModel(), proto.getActorId());
    }

    public BasedOnXWritableModel(XWritableModel xm, XId actorId) {
        this.writableModel = xm;
        this.actorId = actorId;
        // Aliasing the same instance keeps the inherited delegating methods working on the
        // writable model.
        this.readableModel = this.writableModel;
    }

    @Override
    public XWritableModel getXWritableModel() {
        return this.writableModel;
    }

    @Override
    public XId getActorId() {
        return this.actorId;
    }

    /**
     * Updates both fields together, so the readable and writable views never point to different
     * models.
     */
    public void setWritableModel(XWritableModel model) {
        this.writableModel = model;
        this.readableModel = model;
    }

    public void setActorId(XId actorId) {
        this.actorId = actorId;
    }
}
