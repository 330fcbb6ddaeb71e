/*
 * Wraps a readable object and delegates to it. Identity is by address: equals and hashCode both
 * use only getAddress, so two wrappers over different instances with the same address are equal
 * and hash alike.
 */
package com.valtevex.common.shared.xydrautils.impl;

import com.valtevex.common.shared.xydrautils.IBasedOnXReadableObject;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableObject;

public class BasedOnXReadableObject implements IBasedOnXReadableObject {
    private static final long serialVersionUID = 9214135195087574094L;

    protected XReadableObject readableObject;

    /**
     * Leaves readableObject null, so the delegating methods fail until a subclass assigns it.
     */
    protected BasedOnXReadableObject() {
    }

    /**
     * Delegates to the single-object constructor, sharing the prototype's object instance.
     */
    public BasedOnXReadableObject(IBasedOnXReadableObject proto) {
        this(proto.getXObject());
    }

    public BasedOnXReadableObject(XReadableObject xo) {
        this.readableObject = xo;
    }

    @Override
    public boolean equals(Object other) {
        // Reads the other side through getXObject, so an overriding getter in a subclass supplies
        // the address that is compared.
        return other instanceof IBasedOnXReadableObject && this.readableObject
                .getAddress().equals(((IBasedOnXReadableObject) other).getXObject().getAddress());
    }

    @Override
    public XAddress getAddress() {
        return this.readableObject.getAddress();
    }

    @Override
    public XId getId() {
        return this.readableObject.getId();
    }

    @Override
    public XReadableObject getXObject() {
        return this.readableObject;
    }

    @Override
    public int hashCode() {
        return this.readableObject.getAddress().hashCode();
    }

    @Override
    public String toString() {
        // Calls getXObject rather than the field, so a subclass override of that getter supplies
        // the text.
        assert getXObject() != null;
        return getXObject().toString();
    }
}
