/*
 * Empty public class that declares no fields, methods or constructors.
 */
package com.bridafen.sf.sudip;

public class StaticVariables {
}
