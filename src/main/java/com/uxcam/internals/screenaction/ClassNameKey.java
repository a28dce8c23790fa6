/*
 * Value key combining a name, a Class and a boolean flag, usable in hash maps and sets. The class
 * is compared by identity, and a null name throws in both equals and hashCode.
 */
package com.uxcam.internals.screenaction;

public final class ClassNameKey {
    public final Class clazz;
    public final boolean flag;
    public final String name;


    public ClassNameKey(final String name, final Class clazz, final boolean flag) {
        this.clazz = clazz;
        this.name = name;
        this.flag = flag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClassNameKey))
            return false;
        ClassNameKey key = (ClassNameKey) other;
        return this.clazz == key.clazz && this.flag == key.flag && this.name.equals(key.name);
    }

    @Override
    public final int hashCode() {
        // hash = (identityHash(clazz) * 31 + name.hashCode()) * 31 + (flag ? 1 : 0). Identity
        // hashing matches the == check on the class in equals.
        int hash = System.identityHashCode(this.clazz) * 31;
        hash = (hash + this.name.hashCode()) * 31 + (this.flag ? 1 : 0);
        return hash;
    }

}
