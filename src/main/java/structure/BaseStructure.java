/*
 * Base of the wire fields: each subclass turns its value into bytes and back, and
 * StructValueSetter derives every field's width and offset from toBytes() alone.
 */
package structure;

import java.io.Serializable;

/**
 * One fixed-width field of a binary message. A message is an ordered array of these, packed
 * without padding, tags or lengths; a field's width is the length of toBytes().
 */
@SuppressWarnings("serial")
public abstract class BaseStructure implements Serializable {

    protected String name;

    public BaseStructure(String name) {
        this.name = name;
    }

    public abstract byte[] toBytes();

    /** Takes the field's value from its exact slice of a message. */
    public abstract void setValue(byte[] value);
}
