/*
 * Declares exactly two relationship constants, CHILD and PARENT.
 */
package com.renlavex.synergy.pojo.datatype;

public enum Relationship {
    CHILD,
    PARENT
}
