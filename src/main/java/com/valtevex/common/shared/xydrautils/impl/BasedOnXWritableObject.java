/*
 * Adds a writable object and an actor id to the readable object wrapper. Each constructor stores
 * the writable object in the inherited readable field, so address-based equality, hashing and
 * toString follow it. This class has no setter for either field.
 */
package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXWritableObject;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;

public class BasedOnXWritableObject extends BasedOnXReadableObject implements IBasedOnXWritableObject {
    private static final long serialVersionUID = 9214135195087574094L;

    protected XId actorId;

    private XWritableObject writableObject;

    protected BasedOnXWritableObject() {
    }

    public BasedOnXWritableObject(IBasedOnXWritableObject proto) {
        this(proto.getXWritableObject(), proto.getActorId());
    }

    public BasedOnXWritableObject(XWritableObject xo, XId actorId) {
        this.writableObject = xo;
        this.actorId = actorId;
        // Without this alias, the inherited getAddress, getId, equals and hashCode would see null.
        this.readableObject = this.writableObject;
    }

    @Override
    public XWritableObject getXObject() {
        return this.writableObject;
    }

    @Override
    public XId getActorId() {
        return this.actorId;
    }

    @Override
    public XWritableObject getXWritableObject() {
        return this.writableObject;
    }
}
