/*
 * Wraps a readable model and delegates its address, id, equality and hash code to it. Two wrappers
 * are equal when the wrapped model equals the other wrapper's getXWritableModel result, so
 * subclasses that override that getter take part in the comparison.
 */
package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXReadableModel;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;

public class BasedOnXReadableModel implements IBasedOnXReadableModel {
    private static final long serialVersionUID = 3409391440761110179L;
    protected XReadableModel readableModel;

    /**
     * Leaves readableModel null, so every delegating method throws NullPointerException until a
     * subclass assigns it.
     */
    protected BasedOnXReadableModel() {
    }

    /**
     * Shares the prototype's model instance rather than copying it.
     */
    public BasedOnXReadableModel(IBasedOnXReadableModel proto) {
        this.readableModel = proto.getXWritableModel();
    }

    public BasedOnXReadableModel(XReadableModel xm, XId actorId) {
        this.readableModel = xm;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IBasedOnXReadableModel && this.readableModel
                .equals(((IBasedOnXReadableModel) other).getXWritableModel());
    }

    @Override
    public XAddress getAddress() {
        return this.readableModel.getAddress();
    }

    @Override
    public XId getId() {
        return this.readableModel.getId();
    }

    @Override
    public XReadableModel getXWritableModel() {
        return this.readableModel;
    }

    @Override
    public int hashCode() {
        return this.readableModel.hashCode();
    }
}
