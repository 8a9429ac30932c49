/*
 * Three profile kinds: old, new and template.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ProfileType
{
    OLD,
    NEW,
    TEMPLATE
}
